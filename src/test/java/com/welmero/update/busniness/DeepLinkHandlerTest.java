/*
 * Checks under Robolectric that the market deep-link handler opens a store view for a market: link
 * and declines both a web link and null. It also checks that the no-op handler declines even a
 * market link. The shadow application records started activities, so each test can read what, if
 * anything, was launched.
 */
package com.welmero.update.busniness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.ApkUpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    /**
     * Builds an update record whose only set field is the deep link; the tests also pass the same
     * string as the handler's third argument.
     */
    private static ApkUpdateInfo info(String deepLink) {
        ApkUpdateInfo info = new ApkUpdateInfo();
        info.deepLink = deepLink;
        return info;
    }

    @Test
    public void marketLinkOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "market://details?id=org.sextans.share";
        assertTrue(new DeepLinkHandler.MarketDeepLinkHandler().handleDeepLink(app, info(link), link));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        // The handler is given the application rather than an activity, and starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherLinksAreNotHandled() {
        Application app = RuntimeEnvironment.getApplication();
        DeepLinkHandler market = new DeepLinkHandler.MarketDeepLinkHandler();
        assertFalse(market.handleDeepLink(app, info("https://example.org/app"), "https://example.org/app"));
        assertFalse(market.handleDeepLink(app, info(null), null));
        String link = "market://details?id=x";
        assertFalse(new DeepLinkHandler.NoOpDeepLinkHandler().handleDeepLink(app, info(link), link));
        // A single null check covers all three calls above: none of them may have started an
        // activity.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
