package jp.co.weltalin.android.ysmarttool.lib.memory.opt;

import java.util.List;

/**
 * The result of MemoryOptimizer.optimize: the names of the processes it stopped, or a failure. A run
 * that is skipped (no package manager, or the app list could not be read) reports as a failure.
 */
public interface OnFinishOptimizeCallback {
    void onFinishOptimize(List<String> processes);

    void onFailure();

    default void onSkipped() {
        onFailure();
    }
}
