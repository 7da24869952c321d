/*
 * Loads a fixed batch of two native ads through NativeAd.load and returns them to the caller's
 * listener as feed items. Each NativeAd is wrapped in an AdContent, which goes inside an AdItem.
 * The listener is called from inside the NativeAd callback.
 */
package org.belrera;

import android.content.Context;

import org.belrera.advertising.middleware.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdContent;
import unnamed.AdItem;
import unnamed.VideoItem;

/**
 * Loads native ads for a module's feed and gives them as feed items.
 */
public class NativeAdLoader {
    public static final int STATUS_OK = 0;
    private static final int ADS_PER_LOAD = 2;

    private final Context context;

    public interface Listener {
        void onAdsLoaded(List<VideoItem> adItems, int status);
    }

    public NativeAdLoader(Context context, int moduleId) {
        // Keeps the application context rather than the given one, so the loader does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    public void loadAds(int channelId, final Listener listener) {
        NativeAd.load(context, ADS_PER_LOAD, new NativeAd.Listener() {
            @Override
            public void onAdsLoaded(List<NativeAd> ads) {
                List<VideoItem> items = new ArrayList<>();
                for (NativeAd ad : ads) {
                    AdContent content = new AdContent();
                    content.nativeAd = ad;
                    items.add(new AdItem(content));
                }
                // The status passed is STATUS_OK in every case, even when the ad list is empty.
                listener.onAdsLoaded(items, STATUS_OK);
            }
        });
    }
}
