/*
 * Runs as a single Robolectric test that starts named activities and intent services with sample
 * intents, renders the activities to PNG files and prints what it saw. launch reads samples.json,
 * starts a LocalServer and calls one package-private method per component by reflection. The
 * server is stopped in finally even when a component throws. Helpers build consent data and crash
 * extras from the samples and write named files into directories. show, save and collect idle the
 * main looper, draw the view tree and gather the visible texts.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellara.easybundle.CorePublicID;
import com.bellara.project_xal.hummingbird.PatchService;
import com.elretix.CheckService;
import com.elretix.ElreTix;
import com.taobao.luaview.activity.LuaViewActivity;
import com.zalrelin.manager.activity.FantasyConsentActivity;
import com.zalrelin.manager.activity.TemplateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.belrera.portraitv.VideoPortraitPlayActivity;
import org.belvera.UploadActivity;
import org.belvera.UploadService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import unnamed.ConsentData;
import unnamed.ConsentModule;
import unnamed.Content;
import unnamed.VideoItem;

/**
 * README's start command, not a test: `mvn -B test -Dtest=Launch -Dlaunch=NAME` starts the
 * component NAME (all when none) with the intent its caller sends, built from samples.json and
 * page.lua beside this class, saves each screen to target/screens/NAME.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch before any component method runs; consent, crash and the video and patch
     * methods all read it.
     */
    private JSONObject samples;

    @Test
    public void launch() throws Exception {
        samples = new JSONObject(read("samples.json"));
        // An empty property runs every component, otherwise only the one whose name equals it; a
        // name not in the list runs nothing.
        String only = System.getProperty("launch", "");
        LocalServer server = LocalServer.start(LocalServer.PORT);
        try {
            for (String name : new String[] {"FantasyConsentActivity", "TemplateActivity", "LuaViewActivity",
                    "UploadActivity", "VideoPortraitPlayActivity", "PatchService", "CheckService", "UploadService"}) {
                if (only.isEmpty() || only.equals(name)) {
                    System.out.println("== " + name);
                    // The method name lowers the first letter, so PatchService becomes
                    // patchService. Each method must take a LocalServer even when it ignores it,
                    // and a thrown exception arrives wrapped in InvocationTargetException.
                    getClass().getDeclaredMethod(name.substring(0, 1).toLowerCase() + name.substring(1), LocalServer.class)
                            .invoke(this, server);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the consent sheet with the sample consent data and the current time as time_key, then
     * renders it.
     */
    void fantasyConsentActivity(LocalServer server) throws Exception {
        show("FantasyConsentActivity", Robolectric.buildActivity(FantasyConsentActivity.class,
                new Intent(app, FantasyConsentActivity.class).putExtra("extra_exposed_data", consent())
                        .putExtra("time_key", System.currentTimeMillis())).setup().get());
    }

    /**
     * The template screen gets the same data, but under data_wrapper.
     */
    void templateActivity(LocalServer server) throws Exception {
        show("TemplateActivity", Robolectric.buildActivity(TemplateActivity.class,
                new Intent(app, TemplateActivity.class).putExtra("data_wrapper", consent())
                        .putExtra("time_key", System.currentTimeMillis())).setup().get());
    }

    void luaViewActivity(LocalServer server) throws Exception {
        File page = new File(app.getCacheDir(), "page.lua");
        Files.writeString(page.toPath(), read("page.lua"));
        Activity activity = Robolectric.buildActivity(LuaViewActivity.class,
                new Intent(app, LuaViewActivity.class).putExtra("uri", "file://" + page)).setup().get();
        // Prints the data of an activity the page started during setup, or nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (next == null ? "nothing" : next.getDataString()));
        show("LuaViewActivity", activity);
    }

    void uploadActivity(LocalServer server) throws Exception {
        Intent intent = crash(new Intent(app, UploadActivity.class));
        Robolectric.buildActivity(UploadActivity.class, intent).setup();
        // The upload activity shows an alert dialog, and the dialog's decor view is what gets
        // saved, since it belongs to the dialog's own window.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        save("UploadActivity", dialog.getWindow().getDecorView());
    }

    void videoPortraitPlayActivity(LocalServer server) throws Exception {
        JSONObject videos = samples.getJSONObject("videos");
        List<VideoItem> items = new ArrayList<>();
        JSONArray array = videos.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            Content content = new Content();
            content.id = array.getJSONObject(i).getLong("id");
            content.title = array.getJSONObject(i).getString("title");
            content.videoUrl = "http://127.0.0.1:8765/media/" + content.id + ".mp4";
            items.add(new VideoItem(content));
        }
        // ShadowMediaPlayer needs media info registered for a data source before it can play it,
        // so each URL that may be played gets a 60-second entry. That includes the push id, while
        // ids 201 to 205 are fixed here rather than read from the items.
        for (long id : new long[] {201, 202, 203, 204, 205, videos.getLong("push")}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8765/media/" + id + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The list is handed over through a static setter before the activity is built.
        VideoPortraitPlayActivity.setVideoList(items);
        show("VideoPortraitPlayActivity", Robolectric.buildActivity(VideoPortraitPlayActivity.class,
                VideoPortraitPlayActivity.createIntent(app, items.get(videos.getInt("selected")), videos.getInt("channel"), null))
                .setup().get());

        // A second instance is started as a push click, carrying only the content id.
        Intent push = new Intent("thanos_action_click_push_notify").setClass(app, VideoPortraitPlayActivity.class)
                .putExtra("extra_push_content_id", videos.getLong("push"));
        Activity pushed = Robolectric.buildActivity(VideoPortraitPlayActivity.class, push).setup().get();
        // Polls up to 100 times, 20 ms apart, idling the main looper each time, until the loading
        // indicator is not visible; the screen is shown whether or not loading finished.
        for (int i = 0; i < 100 && pushed.findViewById(unnamed.R.id.thanos_protrait_pbLoading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("VideoPortraitPlayActivity-push", pushed);
    }

    void patchService(LocalServer server) throws Exception {
        // ElreTix is initialised before the patch directory is filled with files named from the
        // samples.
        ElreTix.init(app);
        write(new File(app.getFilesDir(), "patch"), samples.getJSONArray("patches"));
        Intent intent = new Intent(app, PatchService.class).putExtra("extra_pid", samples.getInt("pid"));
        // create then handleIntent runs the service's work synchronously on this thread.
        // Afterwards the next started service and whether the sample pid was killed are printed.
        Robolectric.buildIntentService(PatchService.class, intent).create().handleIntent();
        Intent check = shadowOf(app).getNextStartedService();
        System.out.println("pid " + samples.getInt("pid") + " ended: " + ShadowProcess.wasKilled(samples.getInt("pid")));
        System.out.println("check started again: " + (check == null ? "no" : check.getStringArrayListExtra("extra_update_list")));
    }

    void checkService(LocalServer server) throws Exception {
        ElreTix.init(app);
        write(new File(app.getFilesDir(), "patch"), samples.getJSONArray("patches"));
        File updates = new File(app.getCacheDir(), "updates");
        write(updates, samples.getJSONArray("updates"));
        // The scan path is a static field, so pointing it at the cache dir lasts for the rest of
        // the run.
        CorePublicID.UPDATE_FILE_SCAN_PATH = updates.getPath();
        final List<String> heard = new ArrayList<>();
        // Records the action of each local act.opt.completed broadcast; idling the main looper
        // after the service lets queued deliveries run before the list is printed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("act.opt.completed"));
        ElreTix.startCheckService();
        // startCheckService only records a service start under Robolectric; the intent is read
        // back from the shadow and run by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        System.out.println("files: " + intent.getStringArrayListExtra("extra_update_list"));
        Robolectric.buildIntentService(CheckService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("applied: " + List.of(new File(app.getFilesDir(), "patch_applied").list()));
        System.out.println("pending update: " + ElreTix.hasPendingUpdate() + ", broadcast heard: " + heard);
    }

    void uploadService(LocalServer server) throws Exception {
        // Counts reports before and after, so the printed difference is what this upload sent.
        int before = server.reports().size();
        Intent intent = crash(new Intent(app, UploadService.class));
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
        System.out.println("reports sent: " + (server.reports().size() - before) + " " + server.reports());
    }

    /**
     * Maps the consent sample onto ConsentData. Every key is required, and a missing one throws
     * JSONException, except marked, which optBoolean reads as false when absent.
     */
    private ConsentData consent() throws Exception {
        JSONObject json = samples.getJSONObject("consent");
        ConsentData data = new ConsentData();
        data.version = json.getInt("version");
        data.header = json.getString("header");
        data.title = json.getString("title");
        data.subTitle = json.getString("subTitle");
        data.consentKey = json.getString("consentKey");
        data.showCheckboxes = json.getBoolean("showCheckboxes");
        JSONArray modules = json.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            ConsentModule module = new ConsentModule();
            module.moduleKey = m.getString("moduleKey");
            module.mandatory = m.getBoolean("mandatory");
            for (int j = 0; j < m.getJSONArray("descriptions").length(); j++) {
                module.descriptions.add(m.getJSONArray("descriptions").getString(j));
            }
            for (int j = 0; j < m.getJSONArray("features").length(); j++) {
                JSONObject f = m.getJSONArray("features").getJSONObject(j);
                ConsentModule.ConsentFeature feature = new ConsentModule.ConsentFeature();
                feature.featureKey = f.getString("featureKey");
                feature.text = f.getString("text");
                feature.checkable = f.getBoolean("checkable");
                feature.marked = f.optBoolean("marked");
                module.features.add(feature);
            }
            data.modules.add(module);
        }
        return data;
    }

    /**
     * Copies four string extras from the crash sample into the intent and returns the same intent;
     * UploadActivity and UploadService both use it.
     */
    private Intent crash(Intent intent) throws Exception {
        JSONObject crash = samples.getJSONObject("crash");
        for (String key : new String[] {"es_hs", "es_lb", "es_nm", "es_vr"}) {
            intent.putExtra(key, crash.getString(key));
        }
        return intent;
    }

    /**
     * Creates the directory, then one file per name whose content is the name itself; an existing
     * file of that name is overwritten.
     */
    private static void write(File dir, JSONArray names) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < names.length(); i++) {
            Files.writeString(new File(dir, names.getString(i)).toPath(), names.getString(i));
        }
    }

    private String read(String name) throws Exception {
        // The name is resolved relative to this class's package; a missing resource gives a null
        // stream, and readAllBytes then throws NullPointerException.
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        // Advances the main looper by two seconds, running tasks due in that time, so delayed UI
        // work is in place before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(name, activity.getWindow().getDecorView());
    }

    private static void save(String name, View root) throws Exception {
        // A view never laid out has width 0; it is then measured at exactly 1080 wide and at most
        // 1920 high, and laid out at that size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // twice: some views (the consent boxes) pick their background while they draw
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File screens = new File("target/screens");
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + screens + "/" + name + ".png: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Non-visible subtrees are skipped whole; visible TextViews with text are listed depth
        // first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
