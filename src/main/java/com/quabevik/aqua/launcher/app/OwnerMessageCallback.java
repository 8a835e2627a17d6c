package com.quabevik.aqua.launcher.app;

import android.os.Handler;
import android.os.Message;

public final class OwnerMessageCallback implements Handler.Callback {
    public final AppDrawerPresenter owner;

    public OwnerMessageCallback(AppDrawerPresenter appDrawerPresenter) {
        owner = appDrawerPresenter;
    }

    @Override
    public final boolean handleMessage(Message message) {
        AppDrawerPresenter presenter = this.owner;
        int what = message.what;
        boolean handled = true;
        // Message 1 is sent after items or a widget were placed. Panel selection is left only if a
        // selection controller exists and is showing (as dismissPopupLayer does on cancel).
        if (what == 1) {
            PanelSelectionController controller = presenter.dragController;
            if (controller != null && controller.panelSelectionVisible) {
                controller.exitPanelSelection();
            }
        } else {
            // Returning false for other messages lets the handler process them itself.
            handled = false;
        }
        return handled;
    }
}
