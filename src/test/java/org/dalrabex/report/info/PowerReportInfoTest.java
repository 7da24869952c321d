/*
 * Covers PowerReportInfo.update, which takes a BatteryModel's package, wifi time and power, and
 * the parcel round trip of ProcessRunningInfo, whose label reads back as null.
 */
package org.dalrabex.report.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.dalrabex.battery.model.BatteryModel;
import org.ixleria.process.processclear.ProcessRunningInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerReportInfoTest {

    @Test
    public void updateCopiesPackageWifiTimeAndPower() {
        BatteryModel model = new BatteryModel("org.app", 10, 20, 30, 40);
        model.wifiTime = 1200;
        model.setPower(4.5);
        PowerReportInfo info = new PowerReportInfo();
        // getTime reports the model's wifi time, 1200, not its CPU time of 10 or system time of
        // 20.
        info.update(model);
        assertEquals("org.app", info.packageName);
        assertEquals(1200, info.getTime());
        assertEquals(4.5, info.getPower(), 0);
    }

    @Test
    public void processInfoParcelKeepsItsFirstEightFields() {
        ProcessRunningInfo info = new ProcessRunningInfo();
        info.packageName = "org.app";
        info.useMemory = 2048;
        info.importance = 100;
        info.pids = new int[] {12, 13};
        info.isSystem = true;
        info.flags = 5;
        info.label = "App";
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Rewinds the parcel so CREATOR reads from the first field written.
        p.setDataPosition(0);
        ProcessRunningInfo back = ProcessRunningInfo.CREATOR.createFromParcel(p);
        assertEquals("org.app", back.packageName);
        assertEquals(2048, back.useMemory);
        assertEquals(100, back.importance);
        // pids are compared element by element, so both values and their order must survive.
        assertArrayEquals(new int[] {12, 13}, back.pids);
        assertTrue(back.isSystem);
        assertEquals(5, back.flags);
        // label is set on the source but does not travel through the parcel and reads back as
        // null.
        assertEquals(null, back.label);
    }
}
