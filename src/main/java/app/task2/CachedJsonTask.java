/*
 * Task that pushes a JSON payload to registered apps only when it differs from the JSON held on
 * the config, which is cast to JsonStore. doInBackground compares the payload with the stored JSON
 * and returns null when they match. Otherwise it stores the payload and returns it as a string.
 * onPostExecute hands that string to deliverResult, which calls onUpdate with orig on each
 * registered app whose id is in targets. It then clears the TaskQueue's current task and runs the
 * next one, whether or not anything was delivered.
 */
package app.task2;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

import app.json.Jsons;
import app.model.AppEntry;
import app.registry.AppRegistry;
import app.store.JsonStore;

public class CachedJsonTask extends BaseTask {
    public CachedJsonTask(TaskContract.Config config, HashSet<String> targets, JSONObject payload, long orig) {
        super(config, targets, payload, orig);
    }

    @Override
    public Object doInBackground(Object... params) {
        final JSONObject source = ((JsonStore) config).json;
        // 保持しているJSONと同じなら通知しない
        if (Jsons.isSame(payload, source)) {
            return null;
        }
        ((JsonStore) config).json = payload;
        return payload.toString();
    }

    @Override
    public void deliverResult(String rawJson) {
        // A null result from a matching payload skips notification but still reaches the queue
        // step below.
        if (!TextUtils.isEmpty(rawJson)) {
            final AppRegistry registry = AppRegistry.instance;
            if (registry != null) {
                Collection<AppEntry> listeners = registry.getApps();
                for (AppEntry app : listeners) {
                    // Only apps named in targets are notified; a registered app that isn't in
                    // targets gets nothing.
                    if (this.targets.contains(app.id)) {
                        app.listener.onUpdate(rawJson, orig);
                    }
                }
            }
        }

        // 実行中のタスクを外して次へ進める
        if (callback != null) {
            // Clearing current before runNext lets the queue start its next task; skipping this
            // would leave the queue waiting on this one.
            TaskQueue queue = (TaskQueue) callback;
            queue.current = null;
            queue.runNext();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
