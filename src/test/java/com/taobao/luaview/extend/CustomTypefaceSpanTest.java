/*
 * Checks how CustomTypefaceSpan fakes the styles that the paint's earlier typeface had and the
 * span's new typeface lacks. It runs in Robolectric's native graphics mode.
 */
package com.taobao.luaview.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTypefaceSpanTest {

    @Test
    public void onlyTheStylesTheNewTypefaceLacksAreFaked() {
        Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        new CustomTypefaceSpan("sans", bold).updateDrawState(paint);
        assertFalse(paint.isFakeBoldText());
        // The paint was bold italic and the new face is bold, so only italic is missing: it is
        // faked with a -0.25 skew, and bold is not faked.
        assertEquals(-0.25f, paint.getTextSkewX(), 0);
        assertSame(bold, paint.getTypeface());

        TextPaint plain = new TextPaint();
        // The paint has no earlier typeface, so nothing is missing and neither fake bold nor skew
        // is set.
        new CustomTypefaceSpan("sans", Typeface.DEFAULT).updateMeasureState(plain);
        assertFalse(plain.isFakeBoldText());
        assertEquals(0f, plain.getTextSkewX(), 0);

        TextPaint wasBold = new TextPaint();
        wasBold.setTypeface(bold);
        new CustomTypefaceSpan("sans", Typeface.DEFAULT).updateDrawState(wasBold);
        assertTrue(wasBold.isFakeBoldText());
    }
}
