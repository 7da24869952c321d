// Stand-in for the ad SDK's native ad (an ad service, not rebuilt here): plain placeholder ads,
// image and video in turn, handed over on the main thread after an ad service's usual fill time.
package org.belrera.advertising.middleware.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdType;

public class NativeAd {
    public static final long FILL_MILLIS = 500;
    private static int served;

    private final AdType adType;
    private final String title;

    public interface Listener {
        void onAdsLoaded(List<NativeAd> ads);
    }

    private NativeAd(AdType adType, String title) {
        this.adType = adType;
        this.title = title;
    }

    /** Gives count placeholder ads to the listener, on the main thread, FILL_MILLIS later. */
    public static void load(Context context, final int count, final Listener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                List<NativeAd> ads = new ArrayList<>();
                synchronized (NativeAd.class) {
                    for (int i = 0; i < count; i++) {
                        served++;
                        ads.add(new NativeAd(served % 2 == 1 ? AdType.AD_TYPE_IMAGE : AdType.AD_TYPE_VIDEO, "Ad " + served));
                    }
                }
                listener.onAdsLoaded(ads);
            }
        }, FILL_MILLIS);
    }

    public AdType getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }
}
