/*
 * Immutable holder that bundles a BucketLoader, an ExperimentId, a callback, a preference key and
 * a BucketIdListener for one experiment. All five references are final and set only in the
 * constructor, and nothing here reads them.
 */
package com.quabevik.aqua.launcher.miffy;

import com.quabevik.common.util.PrefsHelper;

import kotlin.jvm.functions.Function1;

public final class ExperimentConfig {
    public final BucketLoader client;
    public final ExperimentId experimentId;
    public final Function1 callback;
    public final PrefsHelper.StringKey prefKey;
    public final BucketIdListener listener;

    public ExperimentConfig(BucketLoader client, ExperimentId experimentId, Function1 callback, PrefsHelper.StringKey prefKey, BucketIdListener listener) {
        this.client = client;
        this.experimentId = experimentId;
        this.callback = callback;
        this.prefKey = prefKey;
        this.listener = listener;
    }
}
