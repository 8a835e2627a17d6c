/*
 * An alert dialog builder whose positive, neutral and negative buttons let only the first click
 * through. Each listener is wrapped, and the wrappers share one flag on the builder, so after any
 * button fires, later clicks on any button are ignored.
 */
package com.quabevik.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class SafeAlertDialogBuilder extends BuzzAlertDialog.Builder {

    /**
     * Shared by every wrapper this builder creates and never reset, so it also covers dialogs
     * created again from the same builder.
     */
    private boolean isClickConsumed = false;

    public SafeAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public BuzzAlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setPositiveButton(text, new SafeClickListener(listener));
    }

    @Override
    public BuzzAlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNeutralButton(text, new SafeClickListener(listener));
    }

    @Override
    public BuzzAlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNegativeButton(text, new SafeClickListener(listener));
    }
    
    private class SafeClickListener implements DialogInterface.OnClickListener {
        
        DialogInterface.OnClickListener externalListener;
        public SafeClickListener(DialogInterface.OnClickListener listener) {
            externalListener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null listener still sets the flag, so clicking a button without a listener also
            // blocks the others; a quick double tap runs the listener once.
            if (!isClickConsumed) {
                if (externalListener != null) {
                    externalListener.onClick(dialog, which);
                }
                isClickConsumed = true;
            }
        }
    }
}
