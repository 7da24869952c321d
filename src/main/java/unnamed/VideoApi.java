/*
 * Fetches video data over HTTP GET and copies JSON fields onto Content objects. fetchDetail builds
 * the detail URL, then on the background pool calls get for the body and fill to copy its fields
 * into a DetailContent. It reports through exactly one of onError or onSuccess and never calls
 * onProgress. get and fill are package-private, and PlayerUtils uses them to load list pages the
 * same way.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The video server's calls (R.string.server_url + "/video/..."); answers come on a background
 * thread.
 */
public final class VideoApi {
    private VideoApi() {
    }

    public static class Request {
        public final long contentId;
        public final boolean fromCache;
        public final int moduleId;

        public Request(long contentId, boolean fromCache, int moduleId) {
            this.contentId = contentId;
            this.fromCache = fromCache;
            this.moduleId = moduleId;
        }
    }

    public interface Callback<T> {
        void onError(Exception e);

        void onProgress(T response);

        void onSuccess(T response);
    }

    public static void fetchDetail(Context context, Request request, final Callback<DetailResponse> callback) {
        // For example, id 7 and module 1 give <server_url>/video/detail?id=7&module=1.
        final String url = context.getString(R.string.server_url) + "/video/detail?id=" + request.contentId
                + "&module=" + request.moduleId;
        ThreadUtils.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DetailResponse response = new DetailResponse();
                try {
                    response.content = fill(new DetailContent(), new JSONObject(get(url)));
                } catch (Exception e) {
                    // Both callbacks run on the pool thread, not the main thread, so UI work
                    // inside them must be posted back.
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(response);
            }
        });
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // getResponseCode sends the request; any status other than 200 becomes an IOException
        // naming the URL and the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Missing keys fall back to the optLong and optString defaults, 0 and the empty string,
     * instead of throwing; the same object passed in is returned.
     */
    static <T extends Content> T fill(T content, JSONObject json) {
        content.id = json.optLong("id");
        content.title = json.optString("title");
        content.videoUrl = json.optString("url");
        content.link = json.optString("link");
        return content;
    }
}
