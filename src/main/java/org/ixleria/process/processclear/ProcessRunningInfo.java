/*
 * Snapshot of one running app package for process cleanup: memory use, importance, services,
 * process ids and a system flag, plus icon, label, timing, uid and power-policy fields. Only
 * packageName, useMemory, importance, services, pids, isSystem and flags cross a Parcel, written
 * and read in that order. Every other field takes its initializer value on the receiving side.
 */
package org.ixleria.process.processclear;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.ixleria.process.info.PackagePowerPolicyInfo;

public final class ProcessRunningInfo implements Parcelable {

    public static final Parcelable.Creator<ProcessRunningInfo> CREATOR = new Parcelable.Creator<ProcessRunningInfo>() {

        @Override
        public ProcessRunningInfo createFromParcel(Parcel source) {
            return new ProcessRunningInfo(source);
        }

        @Override
        public ProcessRunningInfo[] newArray(int size) {
            return new ProcessRunningInfo[size];
        }
    };
    public String packageName;
    public int useMemory = 0;
    /**
     * Starts as the least important process level until a caller sets it.
     */
    public int importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
    String[] services;
    public int[] pids;
    public boolean isSystem;
    public int flags = 0;
    private boolean visible = true;
    public Drawable icon;
    public String label;
    public long firstTime = -1;
    public long lastTime = -1;
    public int uid = -1;
    public Object injectTime;

    /**
     * Each instance gets its own policy object, and it is not written to the Parcel.
     */
    public PackagePowerPolicyInfo policyInfo = new PackagePowerPolicyInfo();

    public ProcessRunningInfo() {
    }

    private ProcessRunningInfo(Parcel source) {
        packageName = source.readString();
        useMemory = source.readInt();
        importance = source.readInt();
        // Returns null when a null array was written, so services and pids may be null after
        // unparcelling.
        services = source.createStringArray();
        pids = source.createIntArray();
        // isSystem travels as a one-element boolean array, and readBooleanArray needs an array of
        // the same length, so this must stay 1 to match writeToParcel.
        boolean[] isSys = new boolean[1];
        source.readBooleanArray(isSys);
        isSystem = isSys[0];
        flags = source.readInt();
    }

    @Override
    public String toString() {
        return "ProcessInfo [packageName=" + packageName + ", useMemory="
                + useMemory + ", importance=" + importance + ", services="
                + Arrays.toString(services)
                + ", pid=" + Arrays.toString(pids) + ", isSystem=" + isSystem
                + " , injectT= " + injectTime
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(useMemory);
        dest.writeInt(importance);
        dest.writeStringArray(services);
        dest.writeIntArray(pids);
        dest.writeBooleanArray(new boolean[] {
            isSystem
        });
        // Writes the field, not the method's flags parameter, which holds the Parcel write flags.
        dest.writeInt(this.flags);
    }
}
