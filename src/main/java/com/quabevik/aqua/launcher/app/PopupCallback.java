package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.view.PopupLayerView;

public class PopupCallback extends PopupLayerView.EmptyPopupListener {

    public final AppDrawerPresenter presenter;
    public final Runnable callback;

    public PopupCallback(AppDrawerPresenter presenter, Runnable callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onDismissing(boolean runCallback) {
        // Closing is always reported and the widget id saved, even when the callback is skipped.
        this.presenter.dismissCallback.invoke();
        this.presenter.saveWidgetId(this.presenter.dragController.selectionState);

        // The callback runs only when requested and when one was given. Null is allowed.
        if (runCallback)
            if (this.callback != null)
                this.callback.run();
    }

    @Override
    public void onDismiss() {
        // handledDrop (set when the popup slid out after a drop) suppresses finishPendingAdd for
        // one dismissal only and is reset here.
        if (this.presenter.handledDrop)
            this.presenter.handledDrop = false;
        else
            this.presenter.finishPendingAdd(false);
    }
}
