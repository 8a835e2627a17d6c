/*
 * Task that always reports its JSON payload, as a string, to each registered app whose id is in
 * targets, using onReport with orig. Unlike the cached variant there is no comparison with stored
 * JSON, so identical payloads are sent each time. After delivery it clears the TaskQueue's current
 * task and runs the next.
 */
package app.task2;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

import app.model.AppEntry;
import app.registry.AppRegistry;

public class ReportTask extends BaseTask {

    public ReportTask(TaskContract.Config config, HashSet<String> targets, JSONObject payload, long orig) {
        super(config, targets, payload, orig);
    }

    @Override
    public void deliverResult(String rawJson) {
        final AppRegistry registry = AppRegistry.instance;
        if (registry != null) {
            Collection<AppEntry> instances = registry.getApps();
            for (AppEntry app : instances) {
                if (this.targets.contains(app.id)) {
                    // Each matching app receives the same string and the same orig value.
                    app.listener.onReport(rawJson, orig);
                }
            }
        }

        // 実行中のタスクを外して次へ進める
        if (callback != null) {
            TaskQueue queue = (TaskQueue) callback;
            queue.current = null;
            queue.runNext();
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // Serializes the payload with no other work, so the result is never null for a non-null
        // payload.
        return payload.toString();
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
