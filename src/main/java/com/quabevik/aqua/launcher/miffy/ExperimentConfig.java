package com.quabevik.aqua.launcher.miffy;

import com.quabevik.common.util.PrefsHelper;

import functions.UnaryCallback;

/**
 * Holds one experiment's parts exactly as passed, with no null checks on any of them.
 */
public final class ExperimentConfig {
    public final BucketLoader client;
    public final ExperimentId experimentId;
    public final UnaryCallback callback;
    public final PrefsHelper.StringKey prefKey;
    public final BucketIdListener listener;

    public ExperimentConfig(BucketLoader client, ExperimentId experimentId, UnaryCallback callback, PrefsHelper.StringKey prefKey, BucketIdListener listener) {
        this.client = client;
        this.experimentId = experimentId;
        this.callback = callback;
        this.prefKey = prefKey;
        this.listener = listener;
    }
}
