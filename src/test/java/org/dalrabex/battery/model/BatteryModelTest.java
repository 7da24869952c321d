/*
 * Checks BatteryModel's parcel round trip, its in-place subtract and copyFrom. The model helper
 * fills every field with a known value so each assert can name the number it expects back.
 */
package org.dalrabex.battery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryModelTest {

    private static BatteryModel model(long cpuTime, double cpuPower) {
        // The round-trip asserts show the constructor order: package, CPU time, system time,
        // transmitted bytes, received bytes.
        BatteryModel m = new BatteryModel("org.app", cpuTime, 50, 300, 400);
        m.setCpuPower(cpuPower);
        m.setPower(2.5);
        m.setWifiPower(1.5);
        m.setAudioPower(0.5);
        m.wakelockTime = 7;
        m.sensorTime = 8;
        m.gpsTime = 9;
        m.wifiTime = 10;
        return m;
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        BatteryModel m = model(900, 3.0);
        // markAsSystem sets type, which the round trip must carry back as 7.
        m.markAsSystem();
        Parcel p = Parcel.obtain();
        m.writeToParcel(p, 0);
        // Rewinds the parcel so the creator reads fields from the start, in the order they were
        // written.
        p.setDataPosition(0);
        BatteryModel back = BatteryModel.CREATOR.createFromParcel(p);
        assertEquals("org.app", back.getPackageName());
        assertEquals(3.0, back.getCpuPower(), 0);
        assertEquals(2.5, back.getPower(), 0);
        assertEquals(7, back.type);
        assertEquals(1.5, back.wifiPower, 0);
        assertEquals(0.5, back.audioPower, 0);
        assertEquals(900, back.cpuTime);
        assertEquals(50, back.getSystemTime());
        assertEquals(7, back.wakelockTime);
        assertEquals(300, back.txBytes);
        assertEquals(400, back.rcvBytes);
        assertEquals(8, back.sensorTime);
        assertEquals(9, back.gpsTime);
        assertEquals(10, back.wifiTime);
    }

    @Test
    public void subtractGivesTheDeltaOrNullWhenNegative() {
        BatteryModel now = model(900, 3.0);
        BatteryModel before = model(400, 1.0);
        // subtract changes now itself and returns it: CPU time 900 - 400 = 500, CPU power 3.0 -
        // 1.0 = 2.0, wifi time 10 - 10 = 0.
        assertSame(now, now.subtract(before));
        assertEquals(500, now.cpuTime);
        assertEquals(2.0, now.getCpuPower(), 0);
        assertEquals(0, now.wifiTime);
        // System time and power are kept, not subtracted; equal sides would otherwise have given
        // 0.
        assertEquals(50, now.getSystemTime());
        assertEquals(2.5, now.getPower(), 0);

        // CPU time 100 - 400 would be negative, so subtract returns null instead of a model.
        assertNull(model(100, 3.0).subtract(model(400, 1.0)));
    }

    @Test
    public void copyFromKeepsTheTargetsPower() {
        BatteryModel target = new BatteryModel();
        target.setPower(9.0);
        // copyFrom takes the package and times from the source but leaves the target's power at
        // 9.0 instead of 2.5.
        target.copyFrom(model(900, 3.0));
        assertEquals(9.0, target.getPower(), 0);
        assertEquals("org.app", target.getPackageName());
        assertEquals(900, target.cpuTime);
        assertEquals(10, target.wifiTime);
    }
}
