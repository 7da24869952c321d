/*
 * A Parcelable module of a consent request, holding nested ConsentFeature entries that are
 * parceled in turn. Both classes must read in the order their writeToParcel writes. ConsentModule
 * writes its key, the descriptions as a string list, mandatory as a byte, then the features as a
 * typed list. Each ConsentFeature writes its key, its text and two boolean bytes. ConsentData
 * parcels its modules through this CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One module of a consent request: its descriptions and the features the user is asked about.
 * Parcel order: moduleKey, descriptions, mandatory, features.
 */
public class ConsentModule implements Parcelable {
    public String moduleKey;
    public ArrayList<String> descriptions = new ArrayList<>();
    public boolean mandatory;
    public ArrayList<ConsentFeature> features = new ArrayList<>();

    public ConsentModule() {
    }

    protected ConsentModule(Parcel in) {
        moduleKey = in.readString();
        // createStringArrayList pairs with writeStringList; a list written as null comes back as
        // null rather than empty.
        descriptions = in.createStringArrayList();
        mandatory = in.readByte() != 0;
        // Features are rebuilt through ConsentFeature.CREATOR and must match the writeTypedList
        // call in writeToParcel.
        features = in.createTypedArrayList(ConsentFeature.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleKey);
        dest.writeStringList(descriptions);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeTypedList(features);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConsentModule> CREATOR = new Creator<ConsentModule>() {
        @Override
        public ConsentModule createFromParcel(Parcel in) {
            return new ConsentModule(in);
        }

        @Override
        public ConsentModule[] newArray(int size) {
            return new ConsentModule[size];
        }
    };

    /**
     * One feature of a module. Parcel order: featureKey, text, checkable, marked.
     */
    public static class ConsentFeature implements Parcelable {
        public String featureKey;
        public String text;
        public boolean checkable;
        public boolean marked;

        public ConsentFeature() {
        }

        /**
         * checkable and marked are two separate bytes read in write order; swapping the writes
         * without swapping the reads would swap the two flags.
         */
        protected ConsentFeature(Parcel in) {
            featureKey = in.readString();
            text = in.readString();
            checkable = in.readByte() != 0;
            marked = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(featureKey);
            dest.writeString(text);
            dest.writeByte((byte) (checkable ? 1 : 0));
            dest.writeByte((byte) (marked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Parcel and ConsentModule's createTypedArrayList rebuild each feature.
         */
        public static final Creator<ConsentFeature> CREATOR = new Creator<ConsentFeature>() {
            @Override
            public ConsentFeature createFromParcel(Parcel in) {
                return new ConsentFeature(in);
            }

            @Override
            public ConsentFeature[] newArray(int size) {
                return new ConsentFeature[size];
            }
        };
    }
}
