/*
 * Plain data record for one battery history entry, holding charge level, plug state, health, a
 * start and end time, a last time and a count, and it declares itself Parcelable.
 */
package org.dalrabex.battery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryHistoryItem implements Parcelable
{
    public long startTime;
    public long endTime;
    public long lastTime;

    public int level;
    public int plugged;
    public int count;

    /**
     * Package-private and starts at 0; no constructor sets it.
     */
    int flags = 0;

    public int health = 0;

    public BatteryHistoryItem()
    {
    }

    /**
     * Sets only level, plug state, health and the time range, so lastTime, count and flags keep
     * their defaults.
     */
    public BatteryHistoryItem(int level, int plugged, long startTime, long endTime,
            int health)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.plugged = plugged;
        this.health = health;
    }

    public static final Parcelable.Creator<BatteryHistoryItem> CREATOR = new Parcelable.Creator()
    {
        public BatteryHistoryItem createFromParcel(Parcel source)
        {
            return new BatteryHistoryItem();
        }

        public BatteryHistoryItem[] newArray(int size)
        {
            return new BatteryHistoryItem[size];
        }
    };

    /**
     * Falls back to Object's default text of class name and hash code, with no field values.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

}
