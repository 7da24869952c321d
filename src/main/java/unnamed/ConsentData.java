/*
 * Carries a consent request between components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Adding or moving a field on one side only
 * shifts every later value. Modules are written with each ConsentModule's writeToParcel and
 * rebuilt through its CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A consent request as the app sends it to the consent screens. Parcel order: version, header,
 * title, subTitle, agreeText, disagreeText, consentKey, showCheckboxes, modules.
 */
public class ConsentData implements Parcelable {
    public int version;
    public String header;
    public String title;
    public String subTitle;
    public String agreeText;
    public String disagreeText;
    public String consentKey;
    public boolean showCheckboxes;
    /**
     * Starts empty for a new request; the Parcel constructor replaces it with the list read back.
     */
    public ArrayList<ConsentModule> modules = new ArrayList<>();

    public ConsentData() {
    }

    protected ConsentData(Parcel in) {
        version = in.readInt();
        header = in.readString();
        title = in.readString();
        subTitle = in.readString();
        agreeText = in.readString();
        disagreeText = in.readString();
        consentKey = in.readString();
        // A boolean travels as one byte, 1 for true; any nonzero byte reads back as true.
        showCheckboxes = in.readByte() != 0;
        modules = in.createTypedArrayList(ConsentModule.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(header);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(agreeText);
        dest.writeString(disagreeText);
        dest.writeString(consentKey);
        dest.writeByte((byte) (showCheckboxes ? 1 : 0));
        dest.writeTypedList(modules);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds ConsentData through this static field, which Android requires of every
     * Parcelable class.
     */
    public static final Creator<ConsentData> CREATOR = new Creator<ConsentData>() {
        @Override
        public ConsentData createFromParcel(Parcel in) {
            return new ConsentData(in);
        }

        @Override
        public ConsentData[] newArray(int size) {
            return new ConsentData[size];
        }
    };
}
