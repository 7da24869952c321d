/*
 * Checks that PowerConfigInfo's JSON form puts its four constructor values, in order, under the
 * short keys pc, hpt, pst and psea.
 */
package org.ixleria.process.info;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerConfigInfoTest {

    @Test
    public void toJsonUsesTheShortKeys() throws Exception {
        JSONObject json = new PowerConfigInfo(3, 1.5f, 0.25f, "sync").toJson();
        assertEquals(3, json.getInt("pc"));
        // A zero delta holds because 1.5 and 0.25 are exact binary floats, so widening the float
        // to double loses nothing.
        assertEquals(1.5, json.getDouble("hpt"), 0);
        assertEquals(0.25, json.getDouble("pst"), 0);
        assertEquals("sync", json.getString("psea"));
    }
}
