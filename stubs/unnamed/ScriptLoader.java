// Stand-in for the Lua view engine's script loader (the engine is not rebuilt here): only the
// callback that tells whether a script loaded and ran.
package unnamed;

public final class ScriptLoader {
    private ScriptLoader() {
    }

    public interface LoadCallback {
        void onLoadResult(boolean loaded);
    }
}
