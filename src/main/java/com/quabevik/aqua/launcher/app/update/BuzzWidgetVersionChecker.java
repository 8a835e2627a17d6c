/*
 * Checks whether a newer build of the clock widget package exists. It queues one UpdateCheckWork
 * on a SequentialWorkExecuter, shows a progress dialog unless silent, and maps the UpdateResponse
 * status onto the OnCheckCompleteListener callbacks. The dialog and the executer are linked both
 * ways: cancelling the dialog requests executer cancellation, and both executer outcomes dismiss
 * the dialog. Each call builds its own dialog and executer, so overlapping calls run independent
 * checks.
 */
package com.quabevik.aqua.launcher.app.update;

import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateResponse;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;

public class BuzzWidgetVersionChecker {
    
    /**
     * UpdateCheckWork looks up this package's installed version code through the package manager.
     * If the widget isn't installed, that lookup throws and the work cancels the run with the
     * exception.
     */
    public final static String WIDGET_PACKAGE_NAME = "com.quabevik.aqua.appwidget.clock";
    
    private Context context;
    private OnCheckCompleteListener onCheckCompletelistener;
    
    public BuzzWidgetVersionChecker(Context context, OnCheckCompleteListener onCheckCompletelistener) {
        super();
        this.context = context;
        this.onCheckCompletelistener = onCheckCompletelistener;
    }

    /**
     * Same as passing false, so the progress dialog is shown.
     */
    public void startCheckLastestVersion() {
        startCheckLastestVersion(false);
    }
    public void startCheckLastestVersion(boolean silentMode) {
        final BuzzProgressDialog progressDialog = new BuzzProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.checking_new_launcher_version));
        
        final SequentialWorkExecuter exectuer = new SequentialWorkExecuter();
        exectuer.queueWork(new UpdateCheckWork(WIDGET_PACKAGE_NAME));
        
        exectuer.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
            @Override
            public void onComplete(SequentialWorkExecuter.ExecuteContext executeContext) {
                // UpdateCheckWork stores its response under KEY_RESPONSE. A null here means
                // nothing was stored, which is reported as a failure with no cause.
                UpdateResponse response = (UpdateResponse)executeContext.getPreviousWorkResult(UpdateCheckWork.KEY_RESPONSE);
                if (response != null) {
                    String status = response.getStatus();
                    // A status other than these three values reaches no callback, but the dialog
                    // is still dismissed below.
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
                
                progressDialog.dismiss();
            }
            
            @Override
            public void onCancel(Throwable cancelCause) {
                // A null cause notifies no listener. Only a non-null cause, such as an exception
                // the work handed to cancel, is reported as a failure.
                if (cancelCause != null) 
                    onCheckCompletelistener.onCheckFailed(cancelCause);
                progressDialog.dismiss();
            }
        });
        
        // Cancelling the dialog asks the executer to stop. UpdateCheckWork skips its request if
        // the cancel is seen before it runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exectuer.requestCancel();
            }
        });
        
        // In silent mode the dialog is never shown, yet both executer outcomes still call dismiss
        // on it.
        if(!silentMode)
            progressDialog.show();
        
        // Started only after both listeners are attached, so an early outcome still reaches them.
        exectuer.startWorks();
    }
    
    /**
     * Each executer callback calls at most one of these methods.
     */
    public interface OnCheckCompleteListener {
        void onNewVersionDetected(int versionCode, String versionName, String downloadURL);
        void onCheckCompleteButSame();
        void onCheckFailed(Throwable cause);
    }
}
