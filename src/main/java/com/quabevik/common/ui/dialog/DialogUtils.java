/*
 * Static helpers for dialogs. Show and dismiss calls catch any Throwable, print it and report
 * success as a boolean. A key listener turns the back key into a two-press cancel confirmation. A
 * sizing helper scales a dialog's window to fractions of its visible display frame.
 */
package com.quabevik.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quabevik.common.ui.UIUtils;

public class DialogUtils {
    
    /**
     * Returns true only when show() returns without throwing; any failure is printed and
     * swallowed.
     */
    public static boolean safeShow(Dialog dialog) {
        boolean success = false;
        try {
            dialog.show();
            success = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return success;
    }
    
    public static boolean safeDismiss(Dialog dialog) {
        boolean success = false;
        try {
            dialog.dismiss();
            success = true;
        } catch (Throwable t) { 
            t.printStackTrace();
        }
        return success;
    }

    /**
     * Turns off normal cancelling so only the key listener's second back press cancels; resTextId
     * is resolved to the prompt shown after the first press.
     */
    public static void setBackPressedCheckCancelListener(Dialog dialog, int resTextId,  DialogInterface.OnCancelListener externalCancelListener) {
        Context context = dialog.getContext();
        String message = context.getString(resTextId);

        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackPressedCheckCancelListener(context, message, externalCancelListener));
    }
    
    /**
     * Example: a press at 0 ms shows the prompt; a press at 1500 ms calls the cancel listener. The
     * stored time is only updated on prompting, so a press at 2500 ms falls outside the window
     * from 0 and prompts again.
     */
    public static class BackPressedCheckCancelListener implements DialogInterface.OnKeyListener {

        private static final long BACK_PRESSED_CHECK_VALID_INTERVAL = 2000;
        private long lastBackPressedTime = 0;
        private Context context;
        private String cancelPromptMessage;
        private DialogInterface.OnCancelListener cancelListener;

        public BackPressedCheckCancelListener(Context context, String cancelPromptMessage, DialogInterface.OnCancelListener cancelListener) {
            this.context = context;
            this.cancelPromptMessage = cancelPromptMessage;
            this.cancelListener = cancelListener;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isBackPressedObserved = false;
            // Only the down event is handled; back key-up and other keys return false and go to
            // the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
                long curTime = System.currentTimeMillis();
                if (curTime < lastBackPressedTime + BACK_PRESSED_CHECK_VALID_INTERVAL) {
                    if (cancelListener != null)
                        cancelListener.onCancel(dialog);
                } else {
                    lastBackPressedTime = curTime;
                    if (cancelPromptMessage != null)
                        UIUtils.showToastShort(context, cancelPromptMessage);
                }
                
                // Every back press is reported as handled so the dialog never processes back on
                // its own.
                isBackPressedObserved = true;
            } 

            return isBackPressedObserved; 
        }

    }

    /**
     * Example: a 1080 × 1920 visible frame with factors 0.9 and 0.5 gives a 972 × 960 window.
     */
    public static void adjustDialogSize(Dialog dialog, float widthFactor, float heightFactor) {

        Rect outRect = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(outRect);

        WindowManager.LayoutParams wlp = window.getAttributes();

        // Adjust dialog
        wlp.width = (int)(outRect.width() * widthFactor);
        wlp.height = (int)(outRect.height() * heightFactor);
        window.setAttributes(wlp);
    }
}
