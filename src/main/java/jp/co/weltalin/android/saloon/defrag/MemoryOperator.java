/*
 * Base class for asynchronous memory tasks that report a MemoryStatus through an OperatorCallback.
 * Subclasses implement operate, set mIsRunning and mCallback, and finish with fireOnSuccess or
 * fireOnFailure, which clear the running flag before notifying. The constructor rejects a null
 * context but does not keep it.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.content.Context;

public abstract class MemoryOperator {

    @SuppressWarnings("unused")
    private static final String TAG = MemoryOperator.class.getSimpleName();

    public interface OperatorCallback {
        public void onSuccess(MemoryStatus pStatus);
        public void onFailure();
    }

    protected OperatorCallback mCallback;
    protected boolean mIsRunning;

    public MemoryOperator(Context pContext) {
        super();

        if (pContext == null) {
            throw new NullPointerException("Context must not be null");
        }

        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public abstract void operate(OperatorCallback pCallback);

    protected void fireOnSuccess(MemoryStatus pStatus) {
        mIsRunning = false;

        if (mCallback != null) {
            // Hands the listener a copy, so changes it makes never reach the operator's own
            // status.
            mCallback.onSuccess(pStatus.clone());
        }
    }

    protected void fireOnFailure() {
        mIsRunning = false;

        if (mCallback != null) {
            mCallback.onFailure();
        }
    }

}
