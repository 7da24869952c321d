/*
 * Power-saving configuration holding a process count, hourly and standby power figures, and a
 * service name. It is passed between components as a Parcel, written and read in the same field
 * order, and can be exported as a JSON object with short keys.
 */
package org.ixleria.process.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PowerConfigInfo implements Parcelable
{

    public int processCount = 0;
    public float hourlyPower = 0f;
    public float standbyPower = 0f;
    public String serviceName = "";

    public PowerConfigInfo()
    {
    }

    public PowerConfigInfo(int processCount, float hourlyPower, float standbyPower, String serviceName)
    {
        this.processCount = processCount;
        this.hourlyPower = hourlyPower;
        this.standbyPower = standbyPower;
        this.serviceName = serviceName;
    }

    /**
     * The order int, float, float, string must match the Parcel constructor, which reads by
     * position.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(processCount);
        dest.writeFloat(hourlyPower);
        dest.writeFloat(standbyPower);
        dest.writeString(serviceName);
    }

    public PowerConfigInfo(Parcel in)
    {
        this.processCount = in.readInt();
        this.hourlyPower = in.readFloat();
        this.standbyPower = in.readFloat();
        this.serviceName = in.readString();
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<PowerConfigInfo> CREATOR = new Parcelable.Creator()
    {
        public PowerConfigInfo createFromParcel(Parcel in)
        {
            return new PowerConfigInfo(in);
        }

        public PowerConfigInfo[] newArray(int size)
        {
            return new PowerConfigInfo[size];
        }
    };

    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * 把省电配置对象转Json对象
     */
    public final JSONObject toJson()
    {
        // Keys are added one by one, so a failure keeps any keys already put before it.
        JSONObject jsonObj = new JSONObject();
        // JSONObject rejects NaN or infinite numbers, so a NaN hourlyPower stops after "pc" and
        // returns an object with only that key.
        try
        {
            jsonObj.put("pc", processCount);
            jsonObj.put("hpt", hourlyPower);
            jsonObj.put("pst", standbyPower);
            jsonObj.put("psea", serviceName);
        } catch (Exception e)
        {
        }
        return jsonObj;
    }
}
