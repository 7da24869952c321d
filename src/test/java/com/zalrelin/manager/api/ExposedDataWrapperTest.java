/*
 * Checks that ExposedDataWrapper survives a parcel round trip. A parcel is written by hand field
 * by field and read through CREATOR. The result is written again and read back, then its values
 * are checked. The raw bytes of two successive writes are also compared, which exposes any field
 * that is read but not written back, or written in another order.
 */
package com.zalrelin.manager.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExposedDataWrapperTest {

    @Test
    public void parcelRoundTripKeepsModulesDataAndFlags() {
        // One module with one required data item and enabled set to false, so a dropped or
        // defaulted flag shows up in the asserts.
        GdprModule module = new GdprModule();
        module.moduleName = "ads";
        module.names.add("Ads");
        GdprModule.ModuleData item = new GdprModule.ModuleData();
        item.key = "id";
        item.value = "device id";
        item.required = true;
        module.dataItems.add(item);
        module.enabled = false;

        // GdprData and ExposedDataWrapper are only made from a parcel: write their fields in order
        Parcel p = Parcel.obtain();
        // Writes must follow the order CREATOR reads: a string, a byte, the typed module list,
        // then ints and strings; a misplaced write shifts every later read.
        p.writeString("app-1");
        p.writeByte((byte) 0);
        List<GdprModule> modules = new ArrayList<>();
        modules.add(module);
        p.writeTypedList(modules);
        p.writeInt(1);
        p.writeInt(1);
        p.writeInt(1);
        p.writeInt(1);
        p.writeString("email");
        p.writeInt(2);
        p.writeString("contacts");
        p.writeString("DE");
        p.writeString("de");
        p.writeString("EU");
        p.writeString("https://policy");
        p.writeByte((byte) 1);
        // Rewinds so reading starts at the first field written.
        p.setDataPosition(0);
        ExposedDataWrapper wrapper = ExposedDataWrapper.CREATOR.createFromParcel(p);

        Parcel again = Parcel.obtain();
        // Reading this second parcel, not the hand-written one, shows that the class's own
        // writeToParcel produces what CREATOR expects.
        wrapper.writeToParcel(again, 0);
        again.setDataPosition(0);
        ExposedDataWrapper back = ExposedDataWrapper.CREATOR.createFromParcel(again);

        assertEquals("app-1", back.appId);
        assertEquals("DE", back.country);
        assertEquals("de", back.language);
        assertEquals("EU", back.region);
        assertEquals("https://policy", back.policyUrl);
        assertTrue(back.gdprApplies);
        GdprModule m = back.modules.get(0);
        assertEquals("ads", m.moduleName);
        assertEquals("Ads", m.names.get(0));
        assertEquals("device id", m.dataItems.get(0).value);
        assertTrue(m.dataItems.get(0).required);
        assertFalse(m.enabled);
        // the data list and the authorized flag come back in place, so the bytes are the same
        Parcel third = Parcel.obtain();
        back.writeToParcel(third, 0);
        // The sizes are compared before the bytes, so a length mismatch fails with the clearer
        // message.
        assertEquals(again.dataSize(), third.dataSize());
        assertTrue(java.util.Arrays.equals(again.marshall(), third.marshall()));
    }
}
