/*
 * Parcelable record for one app: component, title, index, package name, icon, install and update
 * times, flags and state pass through a Parcel. The usage getters read the attached UsageStats and
 * return 0 when none is attached. Missing names default to the string ".  ".
 */
package org.renvetra.am.core;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UsageStats;

public class CraterApplicationInfo implements Parcelable {
	public int index = 0;
	public ComponentName component = null;
	public String title = ".  ", packageName = ".  ";
	public Bitmap icon = null;
	public long installTime, updateTime;
	public UsageStats stats = null;
	public boolean selected;
	public int flags;
	protected int state;

	public final ComponentName getComponent() {
		return component;
	}

	public final int getIndex() {
		return index;
	}

	public final String getTitle() {
		return title;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final long getInstallTime() {
		return installTime;
	}

	/**
	 * Reads lastUpdate from stats, not the updateTime field; it is 0 without stats.
	 */
	public final long getUpdateTime() {
		return (stats != null) ? stats.lastUpdate : 0;
	}

	public final long getTotalTime() {
		return (stats != null) ? stats.totalTime : 0;
	}

	public final long getMobileTime() {
		return (stats != null) ? stats.mobileTime : 0;
	}

	public final long getWifiTime() {
		return (stats != null) ? stats.wifiTime : 0;
	}

	public final boolean isSelected() {
		return selected;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public static final Parcelable.Creator<CraterApplicationInfo> CREATOR = new Parcelable.Creator<CraterApplicationInfo>() {

		public CraterApplicationInfo createFromParcel(final Parcel parcel) {
			return new CraterApplicationInfo(parcel);
		}

		public CraterApplicationInfo[] newArray(final int size) {
			return new CraterApplicationInfo[size];
		}

	};

	/**
	 * Reads fields in writeToParcel's order. stats and selected are not in the parcel, so a copy
	 * read back has null stats and selected false.
	 */
	protected CraterApplicationInfo(final Parcel parcel) {
		try {
			// Any exception while parsing the flattened name falls back to a placeholder
			// component.
			component = ComponentName.unflattenFromString(parcel.readString());
		} catch (Exception e) {
			component = new ComponentName(".  ", ".  ");
		}
		title = parcel.readString();
		index = parcel.readInt();
		packageName = parcel.readString();
		// The class's own loader is passed so readParcelable can create the Bitmap.
		icon = parcel.readParcelable(getClass().getClassLoader());
		installTime = parcel.readLong();
		updateTime = parcel.readLong();
		flags = parcel.readInt();
		state = parcel.readInt();
	}

	public CraterApplicationInfo() {
		component = new ComponentName(".  ", ".  ");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(component.flattenToString());
		// Null title or package name are written as ".  ", so a copy read back always has non-null
		// strings there.
		parcel.writeString((title == null) ? ".  " : title);
		parcel.writeInt(index);
		parcel.writeString((packageName == null) ? ".  " : packageName);
		parcel.writeParcelable(icon, flags);
		parcel.writeLong(installTime);
		parcel.writeLong(updateTime);
		parcel.writeInt(this.flags);
		parcel.writeInt(state);
	}

}
