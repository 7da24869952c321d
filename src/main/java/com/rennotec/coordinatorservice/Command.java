/*
 * Carries a numeric code, a class name and an optional Throwable across process or component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle the three
 * fields in the same order: int, then string, then serializable.
 */
package com.rennotec.coordinatorservice;

import android.os.Parcel;
import android.os.Parcelable;

public class Command implements Parcelable {

    public int code;

    public String className;

    public Throwable debugTrace;

    /**
     * Sets code to a fixed value, while the no-argument constructor leaves code at 0 and className
     * null.
     */
    public Command(final String className) {
        code = 863200666;
        this.className = className;
        debugTrace = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.className);
        dest.writeSerializable(this.debugTrace);
    }

    public Command() {
    }

    protected Command(Parcel in) {
        this.code = in.readInt();
        this.className = in.readString();
        // The cast assumes the writer stored a Throwable or null, as writeToParcel does.
        this.debugTrace = (Throwable) in.readSerializable();
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    @Override
    public String toString() {
        return "Command{" +
                "command=" + code +
                ", className='" + className + '\'' +
                ", debugTrace=" + debugTrace +
                '}';
    }
}
