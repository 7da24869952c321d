/*
 * Parcelable record of a named data category and its list of features, where each feature is a
 * name with an integer type. Each class's only constructor takes a Parcel, and each reads its
 * fields in the same order it writes them.
 */
package com.zalrelin.manager.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GdprData implements Parcelable {
    public static class DataFeatrue implements Parcelable {

        /**
         * Reads name then type, the order writeToParcel uses. Swapping the order on either side
         * would misread the int as part of the string.
         */
        protected DataFeatrue(Parcel in) {
            name = in.readString();
            type = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataFeatrue> CREATOR = new Creator<DataFeatrue>() {
            @Override
            public DataFeatrue createFromParcel(Parcel in) {
                return new DataFeatrue(in);
            }

            @Override
            public DataFeatrue[] newArray(int size) {
                return new DataFeatrue[size];
            }
        };

        public String name;
        public int type;

    }

    private ArrayList<DataFeatrue> features = new ArrayList<>();
    private String name;

    protected GdprData(Parcel in) {
        // The list read here replaces the empty one from the field initializer. features must come
        // before name to match writeToParcel.
        features = in.createTypedArrayList(DataFeatrue.CREATOR);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(features);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GdprData> CREATOR = new Creator<GdprData>() {
        @Override
        public GdprData createFromParcel(Parcel in) {
            return new GdprData(in);
        }

        @Override
        public GdprData[] newArray(int size) {
            return new GdprData[size];
        }
    };
}
