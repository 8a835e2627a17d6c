package util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs its steps one after another on a background thread. What a step puts in results is handed to
 * the next steps as params. A step that fails or cancels ends the run; onCompleteStep then runs on
 * the main thread with the same context.
 */
public class TaskRunner {
    public interface Step {
        void run(Context context);
    }

    public static class Context {
        public Map<String, Object> params;
        public final Map<String, Object> results = new HashMap<>();
        public volatile boolean cancelled;
        public boolean failed;
        public Throwable error;

        /** Marks the run as cancelled; the steps after the current one do not run. */
        public void cancel() {
            cancelled = true;
        }
    }

    public final List<Step> steps = new ArrayList<>();
    public Step onCompleteStep;
    public final Context context = new Context();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TaskRunner addStep(Step step) {
        steps.add(step);
        return this;
    }

    public void cancel() {
        context.cancel();
    }

    public void execute() {
        new Thread(this::runSteps, "TaskRunner").start();
    }

    private void runSteps() {
        for (Step step : steps) {
            if (context.cancelled || context.failed)
                break;
            context.params = new HashMap<>(context.results);
            try {
                step.run(context);
            } catch (RuntimeException e) {
                context.failed = true;
                context.error = e;
            }
        }
        final Step complete = onCompleteStep;
        if (complete != null)
            handler.post(() -> complete.run(context));
    }
}
