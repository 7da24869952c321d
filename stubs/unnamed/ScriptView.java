// Stand-in for the Lua view engine's view (the engine is not rebuilt here): a container that
// reads a Lua script from a uri (a file:// path, or an asset as file:///android_asset/...) and
// runs it with luaj, where the script sees the objects registered with the view by name; what the
// script prints is shown as text.
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class ScriptView extends FrameLayout {
    private static final String TAG = "ScriptView";
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String FILE_PREFIX = "file://";

    private final Globals globals = JsePlatform.standardGlobals();

    private ScriptView(Activity activity) {
        super(activity);
        final TextView output = new TextView(activity);
        output.setPadding(32, 32, 32, 32);
        addView(output);
        globals.set("print", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= args.narg(); i++) {
                    line.append(i > 1 ? "\t" : "").append(args.arg(i).tojstring());
                }
                output.append(line.append('\n'));
                return LuaValue.NONE;
            }
        });
    }

    public static ScriptView create(Activity activity) {
        return new ScriptView(activity);
    }

    public ScriptView register(String name, Object object) {
        globals.set(name, CoerceJavaToLua.coerce(object));
        return this;
    }

    public void load(String uri, ScriptLoader.LoadCallback callback) {
        boolean loaded = false;
        try (InputStream in = open(uri)) {
            if (in != null) {
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                globals.load(reader, uri).call();
                loaded = true;
            } else {
                Log.w(TAG, "no script at " + uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "script failed: " + uri, e);
        }
        if (callback != null) {
            callback.onLoadResult(loaded);
        }
    }

    private InputStream open(String uri) throws Exception {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith(ASSET_PREFIX)) {
            return getContext().getAssets().open(uri.substring(ASSET_PREFIX.length()));
        }
        File file = new File(uri.startsWith(FILE_PREFIX) ? uri.substring(FILE_PREFIX.length()) : uri);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
