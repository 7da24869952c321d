/*
 * Queues page callbacks by action name in a map guarded by the instance lock. When answer is
 * called for an action, it removes that action's whole queue and sends the one result to each
 * callback, in the order they were added. Holder gives the shared instance that AccountPluginProxy
 * answers through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the page's callbacks for an action until its answer comes, then answers each once.
 */
public class AccountCallbackManager {

    public static class Holder {
        public static final AccountCallbackManager INSTANCE = new AccountCallbackManager();
    }

    private final Map<String, List<JsCallback>> waiting = new HashMap<>();

    public synchronized void addCallback(String action, JsCallback callback) {
        // Null callbacks are dropped, so the queue never holds null.
        if (callback == null) {
            return;
        }
        List<JsCallback> callbacks = waiting.get(action);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            waiting.put(action, callbacks);
        }
        callbacks.add(callback);
    }

    public void answer(String action, JsCallResult result) {
        List<JsCallback> callbacks;
        synchronized (this) {
            // Removing the queue under the lock means a callback added during answering starts a
            // new queue and waits for the next answer; callbacks are run outside the lock.
            callbacks = waiting.remove(action);
        }
        // With nothing waiting for the action, the result is not delivered anywhere.
        if (callbacks != null) {
            for (JsCallback callback : callbacks) {
                callback.sendResult(result);
            }
        }
    }
}
