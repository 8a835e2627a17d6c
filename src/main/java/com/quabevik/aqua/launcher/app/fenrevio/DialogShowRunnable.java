/*
 * Builds the upload form panel from the uploader's state and shows it. The three sets fill the
 * image, file and hashtag fields, and a null set is replaced by a new empty set so the panel never
 * receives null. The panel is stored in host.formPanel before it is shown. Cancelling it sets the
 * shared cancelled flag through DialogCancelListener. Dismissing it signals the shared condition,
 * so a thread that awaits on that lock can resume.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.homepackxml.XFenrevio;

import app.widget.WidgetPicker;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class DialogShowRunnable implements Runnable {

    public final FenrevioUploader host;
    public final Set set, set2, set3;
    public final XFenrevio fenrevio;
    public final AtomicBoolean cancelled;
    public final Lock lock;
    public final Condition condition;


    public DialogShowRunnable(FenrevioUploader host, Set set, Set set2, Set set3, XFenrevio fenrevio, AtomicBoolean cancelled, Lock lock, Condition condition) {
        this.host = host;
        this.set = set;
        this.set2 = set2;
        this.set3 = set3;
        this.fenrevio = fenrevio;
        this.cancelled = cancelled;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public final void run() {
        FenrevioUploadFormPanel dialog = new FenrevioUploadFormPanel(host.context);

        dialog.setScreenshotFiles(host.panelScreenshots);
        dialog.setImageUris(set == null ? new HashSet<>() : set);
        dialog.setFileUris(set2 == null ? new HashSet<>() : set2);
        dialog.setHashtags(set3 == null ? new HashSet<>() : set3);
        dialog.setShareFenrevioEnabled(host.hasAnimatedIcons);

        // The callback gets the same cancelled flag as the cancel listener below, so both read and
        // write one value.
        dialog.setCallback(new FenrevioHolder(host, fenrevio, cancelled));
        dialog.setOnCancelListener(new DialogCancelListener(cancelled, 1));
        // The lock and condition pass through unchanged, so a waiting thread must await on this
        // exact condition while holding this lock.
        dialog.setOnDismissListener(new DismissSignalListener(lock, condition));
        dialog.setInitialPublishStatus(host.publishStatus);
        host.formPanel = dialog;

        WidgetPicker helper = host.publishHelper;
        // fenrevioSource is set only when a publish helper exists.
        if (helper != null) {
            dialog.setFenrevioSource(helper);
        }

        dialog.show();
    }
}
