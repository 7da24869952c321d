/*
 * Per-package battery usage sample that pairs power estimates (cpu, wifi, audio and a total) with
 * counters such as cpu time, system time, wakelock time, traffic bytes, and sensor, gps and wifi
 * time. Samples are built from raw counters, copied with copyFrom, stored as a database row
 * through toContentValues and passed between components as a Parcel. subtract turns a later sample
 * into a delta against an earlier one by changing the receiver in place. type starts at 6 and
 * markAsSystem changes it to 7.
 */
package org.dalrabex.battery.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BatteryModel implements Parcelable {

	protected String packageName = "";
	protected double cpuPower;
	protected double power;
	protected double wifiPower;
	protected double audioPower;
	/** 内部的Model分类 */
	protected int type = 6;
	
	protected long systemTime = 0;
	public long cpuTime = 0;
	public long wakelockTime = 0;
	public long txBytes = 0;
	public long rcvBytes = 0;

	public long sensorTime = 0;
	public long gpsTime = 0;
	public long wifiTime = 0;

	public BatteryModel() {
		power = 0;
	}

	public BatteryModel(String packageName, long cpuTime, long systemTime,
			long txBytes, long rcvBytes) {
		this.packageName = packageName;
		this.cpuTime = cpuTime;
		this.systemTime = systemTime;
		this.txBytes = txBytes;
		this.rcvBytes = rcvBytes;
		if (cpuPower < 0) {
			throw new RuntimeException("power < 0 in construct");
		}
		// type still holds its initial 6 here, so a null or empty package name always throws.
		if (TextUtils.isEmpty(packageName)
				&& type == 6) {
			throw new RuntimeException("packagename is empty...");
		}
	}

	/**
	 * Copies every field except power, which keeps the receiver's own value.
	 */
	public final void copyFrom(BatteryModel model) {
		this.packageName = model.packageName;
		this.cpuPower = model.cpuPower;
		this.wifiPower = model.wifiPower;
		this.audioPower = model.audioPower;
		this.type = model.type;
		this.cpuTime = model.cpuTime;
		this.systemTime = model.systemTime;
		this.wakelockTime = model.wakelockTime;
		this.txBytes = model.txBytes;
		this.rcvBytes = model.rcvBytes;
		this.sensorTime = model.sensorTime;
		this.gpsTime = model.gpsTime;
		this.wifiTime = model.wifiTime;
	}

    /**
     * Only package name, cpu time, system time and the two byte counters go into the row, under
     * short column keys; a null package name is stored as an empty string.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg", packageName == null ? "" : packageName);
        contentValues.put("cput", cpuTime);
        contentValues.put("syst", systemTime);
        contentValues.put("txtb", txBytes);
        contentValues.put("rcvtb", rcvBytes);
        if (contentValues.size() > 0) {
            return contentValues;
        }
        return null;
    }

	/**
	 * Clears only wakelock, sensor and gps time; power values, cpu and wifi time and the byte
	 * counters are kept.
	 */
	public final void reset() {
		wakelockTime = 0;
		sensorTime = 0;
		gpsTime = 0;
	}

	public final void setPower(double power) {
		this.power = power;
	}

	public final double getPower() {
		return power;
	}

	public final double getCpuPower() {
		return cpuPower;
	}

	public final void setCpuPower(double power) {
		this.cpuPower = power;
	}

	public final void setWifiPower(double power) {
		this.wifiPower = power;
	}

	public final void setAudioPower(double power) {
		this.audioPower = power;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final void setSystemTime(long time) {
		this.systemTime = time;
	}

	public final long getSystemTime() {
		return systemTime;
	}

	public final void markAsSystem() {
		this.type = 7;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, since Parcel values are read
	 * back by position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeDouble(cpuPower);
		dest.writeDouble(power);
		dest.writeInt(type);
		dest.writeDouble(wifiPower);
		dest.writeDouble(audioPower);
		
		dest.writeLong(cpuTime);
		dest.writeLong(systemTime);
		dest.writeLong(wakelockTime);
		dest.writeLong(txBytes);
		dest.writeLong(rcvBytes);
		dest.writeLong(sensorTime);
		dest.writeLong(gpsTime);
		dest.writeLong(wifiTime);
	}

	public static final Parcelable.Creator<BatteryModel> CREATOR = new Parcelable.Creator<BatteryModel>() {

		@Override
		public BatteryModel createFromParcel(Parcel source) {
			return new BatteryModel(source);
		}

		@Override
		public BatteryModel[] newArray(int size) {
			return new BatteryModel[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes, and skips the package-name check of the other
	 * constructor.
	 */
	public BatteryModel(Parcel in) {
		packageName = in.readString();
		cpuPower = in.readDouble();
		power = in.readDouble();
		type = in.readInt();
		wifiPower = in.readDouble();
		audioPower = in.readDouble();
		
		cpuTime = in.readLong();
		systemTime = in.readLong();
		wakelockTime = in.readLong();
		txBytes = in.readLong();
		rcvBytes = in.readLong();
		sensorTime = in.readLong();
		gpsTime = in.readLong();
		wifiTime = in.readLong();
	}

	/**
	 * Subtracts the given earlier sample from this one in place and takes its package name and
	 * type. systemTime and power are left unchanged. For example, cpuTime 500 minus 200 leaves 300
	 * and returns this object, while 100 minus 200 leaves -100 and returns null.
	 */
	public final BatteryModel subtract(BatteryModel model) {
		this.packageName = model.packageName;
		this.cpuPower -= model.cpuPower;
		this.wifiPower -= model.wifiPower;
		this.audioPower -= model.audioPower;
		this.type = model.type;
		this.cpuTime -= model.cpuTime;
		this.wakelockTime -= model.wakelockTime;
		this.txBytes -= model.txBytes;
		this.rcvBytes -= model.rcvBytes;
		this.sensorTime -= model.sensorTime;
		this.gpsTime -= model.gpsTime;
		this.wifiTime -= model.wifiTime;
		// A null result still leaves the receiver changed, so callers should not reuse it as an
		// absolute sample.
		if (this.cpuTime < 0 || this.cpuPower < 0 || this.wifiPower < 0 || this.audioPower < 0) {
			return null;
		}
		return this;
	}

}
