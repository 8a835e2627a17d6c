/*
 * Checks whether the server offers a newer build of the running app's own package, using the same
 * single-work SequentialWorkExecuter flow as the widget check. A progress dialog is shown unless
 * silent, and cancelling it requests executer cancellation. The UpdateResponse status then picks
 * one of three listener callbacks. Showing and dismissing go through DialogUtils instead of
 * calling the dialog directly.
 */
package com.quabevik.aqua.launcher.app.update;

import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateResponse;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;

public class LauncherVersionChecker {
    
    /**
     * The outcomes reported to the caller. At most one is called per executer callback, and none
     * for an unrecognised status or a cancel without cause.
     */
    public interface OnCheckCompleteListener {
        void onNewVersionDetected(int versionCode, String versionName, String downloadURL);
        void onCheckCompleteButSame();
        void onCheckFailed(Throwable cause);
    }
    
    /**
     * The context supplies both the dialog and the package name to check. The listener is called
     * without a null check on every reporting path.
     */
    private Context context;
    private OnCheckCompleteListener onCheckCompletelistener;
    
    public LauncherVersionChecker(Context context, OnCheckCompleteListener onCheckCompletelistener) {
        super();
        this.context = context;
        this.onCheckCompletelistener = onCheckCompletelistener;
    }

    /**
     * Same as passing false, so the dialog is shown.
     */
    public void startCheckLastestVersion() {
        startCheckLastestVersion(false);
    }
    public void startCheckLastestVersion(boolean silentMode) {
        final BuzzProgressDialog progressDialog = new BuzzProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.checking_new_launcher_version));
        
        final SequentialWorkExecuter exectuer = new SequentialWorkExecuter();
        // getPackageName() makes the check cover whichever app hosts this class, so that app's
        // installed version code is what gets sent.
        exectuer.queueWork(new UpdateCheckWork(context.getPackageName()));
        
        exectuer.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
            @Override
            public void onComplete(SequentialWorkExecuter.ExecuteContext executeContext) {
                // Read back under the key UpdateCheckWork stored it under. Null means no response
                // was stored.
                UpdateResponse response = (UpdateResponse)executeContext.getPreviousWorkResult(UpdateCheckWork.KEY_RESPONSE);
                if (response != null) {
                    String status = response.getStatus();
                    // A status of "n/a" counts as a failure with no cause, the same as a missing
                    // response.
                    if (status.equals(UpdateCheckWork.RESPONSE_NOT_AVAILABLE)) {
                        onCheckCompletelistener.onCheckFailed(null);
                        
                    } else if (status.equals(UpdateCheckWork.RESPONSE_SAME)) {
                        onCheckCompletelistener.onCheckCompleteButSame();
                        
                    } else if (status.equals(UpdateCheckWork.RESPONSE_NEW)) {
                        onCheckCompletelistener.onNewVersionDetected(response.getVersionCode(), response.getVersionName(), response.getUrl());
                    }
                    
                } else {
                    onCheckCompletelistener.onCheckFailed(null);
                }
                
                // Dismissed after the listener call, so any dialog the listener opens appears
                // while this one is still up.
                DialogUtils.safeDismiss(progressDialog);
            }
            
            @Override
            public void onCancel(Throwable cancelCause) {
                // With a null cause the listener is not told anything, and the dialog is still
                // dismissed.
                if (cancelCause != null) 
                    onCheckCompletelistener.onCheckFailed(cancelCause);
                DialogUtils.safeDismiss(progressDialog);
            }
        });
        
        // Links the dialog's cancel to an executer cancel request, so the user can abort a running
        // check.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exectuer.requestCancel();
            }
        });
        
        // Silent mode skips showing, but dismissal still runs on both outcomes.
        if(!silentMode)
            DialogUtils.safeShow(progressDialog);
        
        // Runs last, once both listeners are in place.
        exectuer.startWorks();
    }
    
    
}
