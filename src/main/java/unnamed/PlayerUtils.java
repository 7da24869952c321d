package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.belrera.portraitv.VideoPortraitPlayActivity;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The video feed's server work: a channel's next page, and the viewed reports.
 */
public final class PlayerUtils {
    /** The next page of each feed screen; page 0 is the one the caller's list shows. */
    private static final Map<Activity, Integer> nextPages = new WeakHashMap<>();
    /**
     * Screens with a load under way. Weak keys, so neither map keeps a closed screen alive.
     */
    private static final Set<Activity> loading = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private PlayerUtils() {
    }

    /**
     * Fetches the channel's next page for the feed screen and hands its items to the feed; one
     * load a screen at a time.
     */
    public static void loadMore(final Activity activity, final int channelId) {
        final Context context = activity.getApplicationContext();
        final int page;
        synchronized (PlayerUtils.class) {
            // A second call while this screen's load runs is dropped, not queued.
            if (!loading.add(activity)) {
                return;
            }
            // Starts at 1, since page 0 is the one already shown.
            page = nextPages.containsKey(activity) ? nextPages.get(activity) : 1;
        }
        final String url = context.getString(R.string.server_url) + "/video/list?channel=" + channelId + "&page=" + page;
        ThreadUtils.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoItem> items = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(VideoApi.get(url));
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new VideoItem(VideoApi.fill(new Content(), array.getJSONObject(i))));
                    }
                } catch (Exception e) {
                    Log.w("PlayerUtils", "no more items for channel " + channelId, e);
                }
                synchronized (PlayerUtils.class) {
                    // Cleared whatever happened, so a later call can retry.
                    loading.remove(activity);
                    if (!items.isEmpty()) {
                        // The page advances only when it gave items; an empty or failed page is
                        // asked for again next time.
                        nextPages.put(activity, page + 1);
                    }
                }
                if (!items.isEmpty()) {
                    // notifyDataSync runs on the main thread.
                    ThreadUtils.MAIN_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            VideoPortraitPlayActivity.notifyDataSync(context, items);
                        }
                    });
                }
            }
        });
    }

    public static void reportViewed(Context context, String link) {
        Analytics.log("PlayerUtils", "viewed", "link", link);
    }
}
