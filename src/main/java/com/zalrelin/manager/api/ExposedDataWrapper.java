/*
 * Bundles an app's GDPR context into one Parcelable: country, language, region, policy link,
 * modules and data entries. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so any field added or moved must change both methods together.
 */
package com.zalrelin.manager.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExposedDataWrapper implements Parcelable {
    public String appId;
    public boolean gdprApplies;

    public String country;
    public String language;
    public String region;

    public String policyUrl;
    public ArrayList<GdprModule> modules = new ArrayList<>();
    /**
     * Defaults to true, but the parcel value overwrites it in the only constructor shown.
     */
    private boolean authorized = true;

    private ArrayList<GdprData> dataList = new ArrayList<>();

    /**
     * The only constructor reads from a Parcel, so instances come from CREATOR. Reading replaces
     * the empty lists set by the field initializers.
     */
    protected ExposedDataWrapper(Parcel in) {
        appId = in.readString();
        authorized = in.readByte() != 0;
        modules = in.createTypedArrayList(GdprModule.CREATOR);
        dataList = in.createTypedArrayList(GdprData.CREATOR);
        country = in.readString();
        language = in.readString();
        region = in.readString();
        policyUrl = in.readString();
        // The byte is written as 1 or 0, so testing == 1 here agrees with the != 0 test used for
        // authorized.
        gdprApplies = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeByte((byte) (authorized ? 1 : 0));        //if authorized == true, byte == 1
        dest.writeTypedList(modules);
        dest.writeTypedList(dataList);

        dest.writeString(country);
        dest.writeString(language);
        dest.writeString(region);

        dest.writeString(policyUrl);

        dest.writeByte((byte) (gdprApplies ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExposedDataWrapper> CREATOR = new Creator<ExposedDataWrapper>() {
        @Override
        public ExposedDataWrapper createFromParcel(Parcel in) {
            return new ExposedDataWrapper(in);
        }

        @Override
        public ExposedDataWrapper[] newArray(int size) {
            return new ExposedDataWrapper[size];
        }
    };

    @Override
    public String toString() {
        return super.toString();
    }

}
