/*
 * Checks that a Command written to a Parcel and read back through CREATOR keeps its code, class
 * name and debug trace message.
 */
package com.rennotec.coordinatorservice;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void parcelRoundTripKeepsCodeClassAndTrace() {
        Command command = new Command("org.app.Worker");
        command.debugTrace = new IllegalStateException("boom");
        Parcel p = Parcel.obtain();
        command.writeToParcel(p, 0);
        // Writing leaves the position at the end of the data, so it must be rewound before
        // reading.
        p.setDataPosition(0);
        Command back = Command.CREATOR.createFromParcel(p);
        assertEquals(863200666, back.code);
        assertEquals("org.app.Worker", back.className);
        assertEquals("boom", back.debugTrace.getMessage());
    }
}
