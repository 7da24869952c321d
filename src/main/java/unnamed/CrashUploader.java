/*
 * Sends a crash report to the server as a form POST and reads back the number the server gives the
 * report, or a negative code when that fails. One preference flag, set by recordCancel and read by
 * shouldUpload, records whether the user declined; upload itself does not read the flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends crash reports to the crash server (R.string.server_url + "/crash"), unless the user has
 * declined.
 */
public class CrashUploader {
    private static final String PREFS = "crash_upload";
    private static final String KEY_DECLINED = "declined";

    private final Context context;

    public CrashUploader(Context context) {
        this.context = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True until recordCancel has stored the flag; with nothing stored the default false applies,
     * so uploads are allowed from the start.
     */
    public static boolean shouldUpload(Context context) {
        return !prefs(context).getBoolean(KEY_DECLINED, false);
    }

    /**
     * Written at once, since the process ends right after.
     */
    public static void recordCancel(Context context) {
        // commit blocks until the write is done, unlike apply; its boolean result is ignored.
        prefs(context).edit().putBoolean(KEY_DECLINED, true).commit();
    }

    /**
     * @return the server's number for the report, or -1 when the server refused it and -2 when
     * it could not be reached
     */
    public int upload(String signature, String name, String version) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.server_url) + "/crash").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The limits are five seconds to connect and five seconds per read, so a dead server
            // ends as -2 rather than blocking the caller.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each value is URL-encoded, so a '&' or '=' inside a name cannot split the form; a
            // null value becomes an empty field, e.g. a null version sends "version=".
            String body = "signature=" + encode(signature) + "&name=" + encode(name) + "&version=" + encode(version);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, redirects included, counts as refused and gives -1
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
                // The body must be a decimal integer with optional surrounding whitespace: "42\n"
                // gives 42, while any other text throws NumberFormatException and ends as -2.
                return Integer.parseInt(answer.toString(StandardCharsets.UTF_8.name()).trim());
            }
        } catch (IOException | NumberFormatException e) {
            // Connection failures, timeouts and an unparsable body all end here.
            return -2;
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
