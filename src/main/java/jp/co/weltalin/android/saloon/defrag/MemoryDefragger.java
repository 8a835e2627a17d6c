/*
 * Frees memory by running MemoryOptimizer with a fixed list of packages to leave alone, then
 * measures the result with an internal MemoryAnalyzer. operate starts the optimizer with this
 * object as listener, and onFinishOptimize then starts the analyzer. The analyzer's callback
 * relays the new MemoryStatus, or a failure, to this operator's own callback through fireOnSuccess
 * and fireOnFailure. An optimizer failure goes straight to fireOnFailure without any analysis.
 */
package jp.co.weltalin.android.saloon.defrag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ysmarttool.lib.memory.opt.MemoryOptimizer;
import jp.co.weltalin.android.ysmarttool.lib.memory.opt.OnFinishOptimizeCallback;

public class MemoryDefragger extends MemoryOperator implements OnFinishOptimizeCallback {

    private static final String TAG = MemoryDefragger.class.getSimpleName();

    // 除外パッケージ名
    private static final List<String> sIgnoreList = new ArrayList<String>();

    private final MemoryAnalyzer mAnalyzer;
    private final MemoryOptimizer mOptimizer;

    /**
     * Forwards the analyzer's outcome, so the caller of operate receives the memory status
     * measured after optimization rather than before it.
     */
    private OperatorCallback mAnalyzerCallback = new OperatorCallback() {
        @Override
        public void onSuccess(MemoryStatus status) {
            fireOnSuccess(status);
        }

        @Override
        public void onFailure() {
            fireOnFailure();
        }
    };

    static{
        // Static and shared by all instances; filled once when the class loads, with this app's
        // own package first, followed by the six MemoryConstants package names.
        sIgnoreList.add("jp.co.weltalin.android.saloon.defrag");
        sIgnoreList.add(MemoryConstants.PACKAGENAME_BUZZWIDGET);
        sIgnoreList.add(MemoryConstants.PACKAGENAME_YJAPP);
        sIgnoreList.add(MemoryConstants.PACKAGENAME_SOLCALENDAR);
        sIgnoreList.add(MemoryConstants.PACKAGENAME_COLETTOCALENDAR);
        sIgnoreList.add(MemoryConstants.PACKAGENAME_WEATHER);
        sIgnoreList.add(MemoryConstants.PACKAGENAME_YCALENDAR);
    }
    
    public MemoryDefragger(Context context) {
        super(context);
        mAnalyzer = new MemoryAnalyzer(context);
        mOptimizer = new MemoryOptimizer(context);
    }

    @Override
    public void operate(OperatorCallback callback) {
        if (mCallback != callback) {
            mCallback = callback;
        }
        mIsRunning = true;
        mOptimizer.optimize(sIgnoreList, this);
    }

    @Override
    public void onFinishOptimize(List<String> processes) {
        // The process list is not used here; the analyzer runs after every finished optimization.
        mAnalyzer.operate(mAnalyzerCallback);
    }

	@Override
	public void onFailure() {
		fireOnFailure();
	}

    private void dumpProcesses(List<String> procList){
        String logMessage;

        if (procList != null && !procList.isEmpty()) {
            logMessage =
                    new StringBuilder()
                            .append("Killed processes:")
                            .append(procList.toString())
                            .toString();
        } else {
            logMessage = "No process killed";
        }

        Log.d(TAG, logMessage);
    }
}
