/*
 * One unit of work for SequentialWorkExecuter. It reads the installed version code of a package,
 * asks the homepackbuzz API whether an update exists, and stores the UpdateResponse under
 * KEY_RESPONSE for the executer's listener. Any exception cancels the run with that exception as
 * its cause.
 */
package com.quabevik.aqua.launcher.app.update;

import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

class UpdateCheckWork implements SequentialWorkExecuter.Work {
    public static final String KEY_RESPONSE = "response";
    
    /**
     * Status strings the checkers compare against UpdateResponse.getStatus().
     */
    public static final String RESPONSE_NEW = "new";
    public static final String RESPONSE_SAME = "same";
    public static final String RESPONSE_NOT_AVAILABLE = "n/a";
    
    private String packageName;
    
    public UpdateCheckWork(String packageName) {
        super();
        this.packageName = packageName;
    }

    @Override
    public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
        // If cancellation was already requested, nothing is stored under KEY_RESPONSE.
        if (!executeContext.hasCancelReqeust()) {
            try {
                // The version code sent is that of packageName, the launcher's own or the widget's.
                int versionCode = LauncherApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
                UpdateResponse res = LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
                        .checkAppUpdate(packageName, String.valueOf(versionCode));
                executeContext.setResult(KEY_RESPONSE, res);
                
            } catch (Exception e) {
                e.printStackTrace();
                // The exception becomes the cancel cause, which the checkers pass to onCheckFailed
                // when it is non-null.
                executeContext.cancel(e);
            }
        }
    }
}
