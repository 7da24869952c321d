/*
 * Exercises CraterApplicationInfo under Robolectric in two ways: its usage getters, which read
 * from the attached UsageStats object, and its Parcelable round trip. In the round trip,
 * writeToParcel output is rewound and fed to CREATOR, and the rebuilt copy is compared field by
 * field with the original.
 */
package org.renvetra.am.core;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UsageStats;

@RunWith(RobolectricTestRunner.class)
public class CraterApplicationInfoTest {

    @Test
    public void usageGettersReadTheStats() {
        CraterApplicationInfo info = new CraterApplicationInfo();
        // With no stats attached yet, the total time is expected to be 0 rather than a failure.
        assertEquals(0, info.getTotalTime());
        UsageStats stats = new UsageStats();
        stats.lastUpdate = 1;
        stats.totalTime = 2;
        stats.mobileTime = 3;
        stats.wifiTime = 4;
        info.stats = stats;
        assertEquals(1, info.getUpdateTime());
        assertEquals(2, info.getTotalTime());
        assertEquals(3, info.getMobileTime());
        assertEquals(4, info.getWifiTime());
    }

    @Test
    public void parcelRoundTripKeepsWhatItWrites() {
        CraterApplicationInfo info = new CraterApplicationInfo();
        info.component = new ComponentName("org.app", "org.app.Main");
        info.title = "App";
        info.index = 3;
        info.packageName = "org.app";
        info.installTime = 100;
        info.updateTime = 200;
        info.flags = 7;
        info.state = 2;
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Writing leaves the parcel's position at the end of the data, so without rewinding to 0,
        // createFromParcel would start reading past what was written.
        p.setDataPosition(0);
        CraterApplicationInfo back = CraterApplicationInfo.CREATOR.createFromParcel(p);
        assertEquals(info.component, back.getComponent());
        assertEquals("App", back.getTitle());
        assertEquals(3, back.getIndex());
        assertEquals("org.app", back.getPackageName());
        assertEquals(100, back.getInstallTime());
        // These three are read as fields rather than through getters, so the round trip is checked
        // for them too.
        assertEquals(200, back.updateTime);
        assertEquals(7, back.flags);
        assertEquals(2, back.state);
    }
}
