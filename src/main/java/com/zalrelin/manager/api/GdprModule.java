/*
 * Parcelable description of a named module with a list of name strings, a list of key-value data
 * items that can be marked required, and an enabled flag that defaults to true. Both the module
 * and its ModuleData items have a no-argument constructor for building in code and a Parcel
 * constructor that mirrors writeToParcel field by field.
 */
package com.zalrelin.manager.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GdprModule implements Parcelable {
    public static class ModuleData implements Parcelable {
        public String key;
        public String value;
        public boolean required = false;

        public ModuleData() {

        }

        public ModuleData(Parcel in) {
            key = in.readString();
            value = in.readString();
            required = in.readByte() != 0;

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
            dest.writeByte((byte) (required ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ModuleData> CREATOR = new Creator<ModuleData>() {
            @Override
            public ModuleData createFromParcel(Parcel in) {
                return new ModuleData(in);
            }

            @Override
            public ModuleData[] newArray(int size) {
                return new ModuleData[size];
            }
        };
    }

    public GdprModule() {

    }

    public GdprModule(Parcel in) {
        moduleName = in.readString();
        // readStringList fills the existing names list. The list is non-null here because field
        // initializers run before the constructor body, even though the fields are declared
        // further down.
        in.readStringList(names);
        dataItems = in.createTypedArrayList(ModuleData.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeStringList(names);
        dest.writeTypedList(dataItems);
        dest.writeByte((byte) (enabled ? 1 : 0));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GdprModule> CREATOR = new Creator<GdprModule>() {
        @Override
        public GdprModule createFromParcel(Parcel in) {
            return new GdprModule(in);
        }

        @Override
        public GdprModule[] newArray(int size) {
            return new GdprModule[size];
        }
    };

    public String moduleName;
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<ModuleData> dataItems = new ArrayList<>();
    public boolean enabled = true;

}
