/*
 * Checks that SimpleChecker flips on each click, tells its listener the new state each time, and
 * carries its checked state through onSaveInstanceState into a fresh instance.
 */
package com.zalrelin.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleCheckerTest {

    @Test
    public void clickFlipsAndTellsTheListenerAndTheStateIsRestored() {
        SimpleChecker checker = new SimpleChecker(RuntimeEnvironment.getApplication());
        List<Boolean> heard = new ArrayList<>();
        // The listener receives the new checked value, so two clicks give true and then false.
        checker.setOnCheckedChangeListener(heard::add);
        checker.performClick();
        assertTrue(checker.isChecked());
        checker.performClick();
        assertFalse(checker.isChecked());
        assertEquals(List.of(true, false), heard);

        // A third click leaves it checked before the save, so the restored instance must read
        // true.
        checker.performClick();
        Parcelable saved = checker.onSaveInstanceState();
        SimpleChecker restored = new SimpleChecker(RuntimeEnvironment.getApplication());
        restored.onRestoreInstanceState(saved);
        assertTrue(restored.isChecked());
    }
}
