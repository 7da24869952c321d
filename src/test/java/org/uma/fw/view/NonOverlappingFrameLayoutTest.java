/*
 * Checks that NonOverlappingFrameLayout leaves touch interception to an optional listener,
 * returning false when none is set, and reports no overlapping rendering.
 */
package org.uma.fw.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NonOverlappingFrameLayoutTest {

    @Test
    public void theInterceptListenerDecides() {
        NonOverlappingFrameLayout layout = new NonOverlappingFrameLayout(RuntimeEnvironment.getApplication());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertFalse(layout.onInterceptTouchEvent(down));
        // This listener returns true only when it receives this layout and this very event, which
        // shows the layout passes both through unchanged.
        layout.setOnInterceptTouchListener((v, e) -> v == layout && e == down);
        assertTrue(layout.onInterceptTouchEvent(down));
        // Setting a new listener must replace the old one, so the last one set decides.
        layout.setOnInterceptTouchListener((v, e) -> false);
        assertFalse(layout.onInterceptTouchEvent(down));
        assertFalse(layout.hasOverlappingRendering());
    }
}
