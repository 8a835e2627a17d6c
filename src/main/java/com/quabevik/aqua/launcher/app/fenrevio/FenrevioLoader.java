package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

public interface FenrevioLoader {
    /**
     * Completion and cancellation are reported through the listener. Callers here read
     * getFenrevioId inside onComplete.
     */
    public void loadFenrevio(final SequentialWorkExecuter.WorkExecuterListener listener);
    public String getFenrevioId();
}
