/*
 * Callback that receives the bucket id assigned for an experiment.
 */
package com.quabevik.aqua.launcher.miffy;

public interface BucketIdListener {
    void onBucketIdReceived(String bucketId);
}
