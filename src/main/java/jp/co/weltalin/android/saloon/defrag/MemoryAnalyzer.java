/*
 * Measures free memory as a rate of total memory and reports it through the MemoryOperator
 * callback. operate stores the callback and asks MemoryInfoFactory for memory info, with this
 * object as listener. onSuccess turns the result into a freeRate, writes it into the static
 * sCachedStatus and fires success, while onFailre fires failure.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.content.Context;

import jp.co.weltalin.android.ysmarttool.lib.memory.ByteSize;
import jp.co.weltalin.android.ysmarttool.lib.memory.MemoryInfo;
import jp.co.weltalin.android.ysmarttool.lib.memory.MemoryInfoFactory;
import jp.co.weltalin.android.ysmarttool.lib.memory.OnGetMemoryInfoCallback;

public class MemoryAnalyzer extends MemoryOperator implements OnGetMemoryInfoCallback {

    private static final String TAG = MemoryAnalyzer.class.getSimpleName();

    private final MemoryInfoFactory mFactory;

    /**
     * Static, so every analyzer instance writes into and fires the same MemoryStatus object;
     * getCachedState hands out the result of clone() rather than this object.
     */
    private static MemoryStatus sCachedStatus = new MemoryStatus();

    public MemoryAnalyzer(Context context) {
        super(context);
        mFactory = new MemoryInfoFactory(context);
    }

    public static MemoryStatus getCachedState() {
        return sCachedStatus.clone();
    }

    @Override
    public void operate(OperatorCallback callback) {
        if (mCallback != callback) {
            mCallback = callback;
        }
        mIsRunning = true;
        mFactory.get(this);
    }

    @Override
    public void onSuccess(MemoryInfo memoryInfo) {
        
        ByteSize freeByteSize = memoryInfo.getFreeMemoryByteSize();
        ByteSize systemTotalByteSize = memoryInfo.getTotalMemoryByteSize();
        // freeRate is the free size taken as a rate of the total by ByteSize.getRateOf.
        int freeRate = freeByteSize.getRateOf(systemTotalByteSize);

        sCachedStatus.setFreeRate(freeRate);

        fireOnSuccess(sCachedStatus);
    }

    @Override
    public void onFailre() {
        fireOnFailure();
    }

}
