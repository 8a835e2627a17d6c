/*
 * When the retry control on the icon edit screen is clicked, this posts a one-shot Unit event to
 * the fragment's IconStyleViewModel to request a reload.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.view.View;

import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;

import kotlin.Unit;

import oneshot.SingleUseValue;

import kotlin.jvm.internal.Intrinsics;

public final class RetryClickListener implements View.OnClickListener {

    public final IconEditFragment fragment;

    @Override
    public final void onClick(View view) {
        IconEditFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        IconStyleViewModel iconStyleViewModel = fragment.viewModel;
        if (iconStyleViewModel != null) {
            // postValue delivers the SingleUseValue-wrapped event on the main thread. If viewModel
            // is still unset, the else branch throws UninitializedPropertyAccessException naming
            // iconEditViewModel.
            iconStyleViewModel.getMutableReloadEvent().postValue(new SingleUseValue<>(Unit.INSTANCE));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("iconEditViewModel");
            throw null;
        }
    }

    public RetryClickListener(IconEditFragment iconEditFragment) {
        this.fragment = iconEditFragment;
    }
}
