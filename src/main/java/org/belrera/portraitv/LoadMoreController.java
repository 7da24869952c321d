package org.belrera.portraitv;

import android.content.Context;

import java.util.List;

import org.belrera.advertising.middleware.nativead.NativeAd;

/**
 * Mixes ads into the feed: once the user has scrolled down past interval items since the last
 * ad, an ad is offered to go after the last fully visible item.
 */
public class LoadMoreController {
    private final Context context;
    private final int interval;
    /**
     * Starts at -1, so with interval 5 the first ad can go at insertAt 5 or later.
     */
    private int lastAdPosition = -1;
    private boolean scrolledDown;

    public interface Listener {
        /**
         * @return true when the ad was placed, or the position is no longer in the list
         */
        boolean onInsertAd(int insertAtPosition, NativeAd nativeAd);
    }

    public LoadMoreController(Context context, int interval) {
        this.context = context.getApplicationContext();
        this.interval = interval;
    }

    public void onScrollDown() {
        scrolledDown = true;
    }

    /**
     * The ad is asked for here and offered when it arrives.
     */
    public void onScrollIdle(int lastCompletelyVisiblePosition, int itemCount, final Listener listener) {
        // Only an idle that follows a downward scroll counts. The flag is cleared so one scroll
        // asks at most once.
        if (!scrolledDown || lastCompletelyVisiblePosition < 0) {
            return;
        }
        scrolledDown = false;
        final int insertAt = lastCompletelyVisiblePosition + 1;
        // Needs more than interval items since the last ad: with lastAdPosition 3 and interval 5,
        // insertAt must be 9 or more. insertAt may equal itemCount, which appends at the end.
        if (insertAt - lastAdPosition <= interval || insertAt > itemCount) {
            return;
        }
        // Set before loading, so another idle during the load does not ask for a second ad for the
        // same gap.
        lastAdPosition = insertAt;
        NativeAd.load(context, 1, new NativeAd.Listener() {
            @Override
            public void onAdsLoaded(List<NativeAd> ads) {
                if (!listener.onInsertAd(insertAt, ads.get(0))) {
                    // A false answer resets the spacing, so the next idle may offer another ad.
                    lastAdPosition = -1;
                }
            }
        });
    }
}
