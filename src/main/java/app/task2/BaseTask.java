package app.task2;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * A task that hands a JSON payload to the registered apps whose ids are in targets, then lets its queue
 * ({@link TaskQueue}, the callback) start the next task.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {
    public final TaskContract.Config config;
    public final HashSet<String> targets;
    public final JSONObject payload;
    /** Passed on with the payload: when (or from where) it originated. */
    public final long orig;
    public Object callback;

    public BaseTask(TaskContract.Config config, HashSet<String> targets, JSONObject payload, long orig) {
        this.config = config;
        this.targets = targets;
        this.payload = payload;
        this.orig = orig;
    }

    public abstract void deliverResult(String rawJson);
}
