/*
 * Drives the portrait video feed activity under Robolectric against a local HTTP server, covering
 * a start from a caller's list or from a push id, detail retry, paging, ad insertion, dwell
 * reporting and the back button. Every activity is built through start, which records its
 * controller so tearDown can run it down before the server stops. Playback goes through
 * ShadowMediaPlayer, so the video URLs the tests open on are registered in setUp. Server answers
 * arrive on other threads, so tests either advance the main looper's virtual clock or poll with
 * await until the adapter or error view reaches the expected state. Analytics are checked through
 * ShadowLog lines under the Analytics tag.
 */
package org.belrera.portraitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AdContent;
import unnamed.AdItem;
import unnamed.Content;
import unnamed.R;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers opened by start, torn down in order by tearDown; a test that closes one early
     * removes it here so it is not destroyed twice.
     */
    private final List<ActivityController<VideoPortraitPlayActivity>> started = new ArrayList<>();
    private LocalServer server;

    /**
     * Builds the media URL for an id; item and setUp both use it, so a player's data source can be
     * compared with toDataSource(url(id)).
     */
    static String url(long id) {
        return "http://127.0.0.1:8765/media/" + id + ".mp4";
    }

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(LocalServer.PORT);
        // ShadowMediaPlayer needs media info for a source before it will play it, so each id the
        // tests open on gets a 60000 ms length and no preparation delay.
        for (long id : new long[] {101, 201, 202, 203, 204, 205, 206, 207, 208}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<VideoPortraitPlayActivity> controller : started) {
            // Runs each still-open activity down the lifecycle in Android's order, and does it
            // before server.stop so the server outlives the activities.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Title, video URL and page link all derive from the id; for 202 the link ends in /page/202,
     * which the viewed analytics line echoes.
     */
    static VideoItem item(long id) {
        Content content = new Content();
        content.id = id;
        content.title = "Video " + id;
        content.videoUrl = url(id);
        content.link = "http://127.0.0.1:8765/page/" + id;
        return new VideoItem(content);
    }

    private VideoPortraitPlayActivity start(Intent intent) {
        ActivityController<VideoPortraitPlayActivity> controller = Robolectric.buildActivity(VideoPortraitPlayActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The whole list goes in through the static setVideoList before the intent is built, and the
     * intent is given only ids[selected]; the static list must be set first.
     */
    private VideoPortraitPlayActivity startOn(int selected, long... ids) {
        List<VideoItem> items = new ArrayList<>();
        for (long id : ids) {
            items.add(item(id));
        }
        VideoPortraitPlayActivity.setVideoList(items);
        return start(VideoPortraitPlayActivity.createIntent(app, item(ids[selected]), 7, null));
    }

    /**
     * Opens the screen as a push tap does, with only a content id, so the activity must fetch the
     * item from the server itself.
     */
    private VideoPortraitPlayActivity startByPush(long contentId) {
        return start(new Intent("thanos_action_click_push_notify").setClass(app, VideoPortraitPlayActivity.class)
                .putExtra("extra_push_content_id", contentId));
    }

    /** Lets the main looper run while the server's answers come in on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds of real time, draining the
        // main looper each round so posted server callbacks run; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True only when some Analytics line equals text exactly; a partial match does not count.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Analytics")) {
            if (log.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the paused main looper's virtual clock forward, running delayed tasks such as the
     * guide's hide timer without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the activity's private playerManager field by reflection, so renaming that field
     * breaks these tests.
     */
    private static PlayerManager player(VideoPortraitPlayActivity activity) {
        return ReflectionHelpers.getField(activity, "playerManager");
    }

    /**
     * Returns the data source set on the MediaPlayer held in the manager's private player field.
     */
    private static DataSource playing(VideoPortraitPlayActivity activity) {
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player(activity), "player");
        return shadowOf(mediaPlayer).getDataSource();
    }

    private static RecyclerView list(VideoPortraitPlayActivity activity) {
        return activity.findViewById(R.id.thanos_protrait_recyclerview);
    }

    private static List<VideoItem> items(VideoPortraitPlayActivity activity) {
        return ((VideoAdapter) list(activity).getAdapter()).getItems();
    }

    @Test
    public void callersStartShowsAndPlaysTheSelectedItemAndTheGuideOnce() {
        // Opening on index 1 of three means the list must land on position 1 and play 202, not the
        // first item.
        VideoPortraitPlayActivity activity = startOn(1, 201, 202, 203);
        idleFor(1000);
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        // Each video page is exactly as tall as the list, one video per screen.
        assertEquals(list(activity).getHeight(), layout.findViewByPosition(1).getHeight());
        assertEquals(DataSource.toDataSource(url(202)), playing(activity));
        assertTrue(player(activity).isPlaying());
        assertTrue(logged("PlayerUtils viewed link=http://127.0.0.1:8765/page/202"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
        // Three more seconds of virtual time let the guide hide itself.
        idleFor(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_guide).getVisibility());

        // A second open in the same test has no guide view at all, so the guide is shown only
        // once.
        assertNull(startOn(0, 201, 202).findViewById(R.id.rl_guide));
    }

    @Test
    public void anEmptyListClosesTheScreen() {
        // With nothing to show, the activity finishes during setup.
        VideoPortraitPlayActivity.setVideoList(new ArrayList<>());
        assertTrue(start(VideoPortraitPlayActivity.createIntent(app, item(201), 7, null)).isFinishing());
    }

    @Test
    public void pushStartShowsTheDetailPlaysItAndAppendsAds() throws Exception {
        VideoPortraitPlayActivity activity = startByPush(101);
        // The push path starts with no items; the one item appears only after the detail answer
        // for id 101 arrives, carrying the server's title.
        await(() -> items(activity).size() == 1);
        assertEquals("Sunrise over the bay", items(activity).get(0).content.title);
        idleFor(1000);
        assertEquals(DataSource.toDataSource(url(101)), playing(activity));
        // Two ads follow the fetched video, at positions 1 and 2.
        assertTrue(items(activity).get(1) instanceof AdItem);
        assertTrue(items(activity).get(2) instanceof AdItem);
    }

    @Test
    public void aRetriedDetailKeepsTheAdsThatCameFirst() throws Exception {
        // With the server down the detail request fails and the error view shows.
        server.stop();
        VideoPortraitPlayActivity activity = startByPush(101);
        View error = activity.findViewById(R.id.thanos_protrait_news_error_view);
        await(() -> error.getVisibility() == View.VISIBLE);
        idleFor(1000);
        // The two items present before the retry are the ads; the retried detail must go in front
        // of them, giving 101, ad, ad.
        assertEquals(2, items(activity).size());
        server = LocalServer.start(LocalServer.PORT);
        error.performClick();
        await(() -> items(activity).size() == 3);
        assertEquals(101, items(activity).get(0).content.id);
        assertTrue(items(activity).get(1) instanceof AdItem);
        assertTrue(items(activity).get(2) instanceof AdItem);
    }

    @Test
    public void anUnknownIdShowsTheErrorAndATapRetries() throws Exception {
        // The server has no item 999, so the detail load fails, the error view shows and the
        // spinner is hidden.
        VideoPortraitPlayActivity activity = startByPush(999);
        View error = activity.findViewById(R.id.thanos_protrait_news_error_view);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.thanos_protrait_pbLoading).getVisibility());
        // A tap swaps the error view for the spinner at once, before the retried request returns
        // and fails again.
        error.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanos_protrait_pbLoading).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        await(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingNearTheEndLoadsTheChannelsNextPageOnEveryOpen() throws Exception {
        // Opens the screen twice to show the next page loads on a later open as well as the first.
        for (int open = 0; open < 2; open++) {
            VideoPortraitPlayActivity activity = startOn(0, 201, 202, 203, 204, 205);
            idleFor(1000);
            // Jumping to the last of five items starts the next-page load; the server's five more,
            // ids 206 to 210, land at positions 5 to 9.
            list(activity).scrollToPosition(4);
            idleFor(100);
            await(() -> items(activity).size() == 10);
            assertEquals(206, items(activity).get(5).content.id);
            assertEquals(210, items(activity).get(9).content.id);
            // Destroys this open now and drops it from started, so tearDown does not destroy it
            // again.
            started.remove(0).pause().stop().destroy();
        }
    }

    @Test
    public void leavingAVideoReportsHowLongItWasShown() throws Exception {
        VideoPortraitPlayActivity activity = startOn(0, 201, 202, 203);
        idleFor(1000);
        // the feed times a stay by the wall clock
        Thread.sleep(500);
        // Moving from 201 to 202 ends 201's stay and should emit its duration report.
        list(activity).smoothScrollToPosition(1);
        idleFor(3000);
        long stay = -1;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Analytics")) {
            // Captures the stay value reported for 201; if several lines match, the last one wins.
            Matcher report = Pattern.compile("ReportHelper video_item_show_duration content=201 .*stay=(\\d+) ").matcher(log.msg);
            if (report.find()) {
                stay = Long.parseLong(report.group(1));
            }
        }
        // The lower bound is the real 500 ms slept; 86400000 ms is one day, a ceiling no stay in
        // this test can reach.
        assertTrue("stay " + stay, stay >= 500 && stay < 86400000L);
    }

    @Test
    public void scrollingDownPastTheIntervalInsertsAnAd() {
        // Twelve videos with repeated ids, enough to scroll past the ad interval.
        VideoPortraitPlayActivity activity = startOn(0, 201, 202, 203, 204, 205, 206, 207, 208, 201, 202, 203, 204);
        idleFor(1000);
        // Scrolling down to position 9 crosses the interval once, so exactly one ad is inserted.
        list(activity).smoothScrollToPosition(9);
        idleFor(5000);
        int ads = 0;
        for (VideoItem item : items(activity)) {
            ads += item instanceof AdItem ? 1 : 0;
        }
        assertEquals(1, ads);
        // after the last fully visible item
        assertTrue(items(activity).get(10) instanceof AdItem);
        // Bringing position 10 on screen binds the ad's view so its title can be read.
        list(activity).scrollToPosition(10);
        idleFor(100);
        TextView title = list(activity).getLayoutManager().findViewByPosition(10).findViewById(R.id.thanos_item_ad_title);
        // The shown title is the native ad's own title followed by a " · " separator and further
        // text.
        assertTrue(title.getText().toString().startsWith(((AdContent) items(activity).get(10).content).nativeAd.getTitle() + " · "));
    }

    @Test
    public void backClosesAndReports() {
        VideoPortraitPlayActivity activity = startOn(0, 201, 202);
        // The back view both finishes the activity and logs portrait_back_click.
        activity.findViewById(R.id.thanos_protrait_iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(logged("ReportHelper portrait_back_click"));
    }
}
