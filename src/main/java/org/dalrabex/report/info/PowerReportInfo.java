/*
 * Report entry for one package's power use, filled from a BatteryModel by update, which copies its
 * package name, total power and wifi time.
 */
package org.dalrabex.report.info;

import org.dalrabex.battery.model.BatteryModel;
import org.ixleria.process.info.PackagePowerPolicyInfo;

public class PowerReportInfo extends PackagePowerPolicyInfo{
	/** 电量 */
	protected double power = 0;
	/** wifi流量时长 */
	protected long time = 0;
	
	public final void update(BatteryModel model)
	{
		packageName = model.getPackageName();
		time = model.wifiTime;
		power = model.getPower();
	}
	

	public final double getPower() {
		return power;
	}
	
	public final void setTime(long time) {
		this.time = time;
	}

	public final long getTime() {
		return time;
	}
	
}
