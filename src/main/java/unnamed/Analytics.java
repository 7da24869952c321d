package unnamed;

import android.util.Log;

/**
 * The one way the app's reporters write an event: a line in the Android log with the event's id
 * or name and its values, as key=value pairs.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void log(String reporter, Object event, Object... keyValues) {
        // A null event is written as the text null.
        StringBuilder line = new StringBuilder(reporter).append(' ').append(event);
        // Keys and values are taken in pairs; an odd last entry has no value and is left out, so 3
        // entries log 1 pair.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
