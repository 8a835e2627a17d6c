// Stand-in for the memory-tool SDK (ysmarttool lib, not on any served registry), with the members
// the app calls. It reads the system's available and total memory from ActivityManager and reports
// on the main thread, after the call has returned.
package jp.co.weltalin.android.ysmarttool.lib.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MemoryInfoFactory {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MemoryInfoFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void get(final OnGetMemoryInfoCallback callback) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            handler.post(callback::onFailre);
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        final MemoryInfo result = new MemoryInfo(new ByteSize(info.availMem), new ByteSize(info.totalMem));
        handler.post(() -> callback.onSuccess(result));
    }
}
