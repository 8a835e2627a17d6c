/*
 * Serves as one dialog button listener for several unrelated dialogs, choosing the behaviour by
 * the action code and casting target to the type that code expects. Codes 0, 2 and 3 do their work
 * and then cancel the dialog, code 1 cancels a pending JavaScript prompt, and every other code
 * routes a LogoutDialogFragment button to its LogoutListener and dismisses that fragment. An
 * action paired with a target of another type fails with a ClassCastException on click.
 */
package com.quabevik.aqua.launcher.app.brinelor.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsPromptResult;

import androidx.fragment.app.Fragment;

import app.dialog.confirm.ConfirmDialogFragment;
import app.dialog.confirm.DialogResultViewModel;
import app.logging.SearchDeleteLogger;
import app.logout.LogoutDialogFragment;
import app.logout.LogoutListener;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;

import oneshot.SingleUseValue;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    
    /**
     * The Kotlin null checks throw when target is null; in code 1, which has no check, the call on
     * the null result throws instead.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                Fragment fragment = (TutorialIconEditFragment)
                    target;
                    String tag = TutorialIconEditFragment.Companion.getFRAGMENT_TAG();
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Opens the system usage-access settings screen from the tutorial fragment;
                    // the dialog is cancelled only after startActivity returns, so if starting the
                    // activity throws, the dialog stays open.
                    fragment.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                    dialogInterface.cancel();
                return;
            }
            case 1: {
                JsPromptResult result = (JsPromptResult)
                    target;
                    // Tells the WebView the prompt was cancelled; the clicked dialog itself is not
                    // closed here.
                    result.cancel();
                return;
            }
            case 2: {
                DialogResultViewModel viewModel = (DialogResultViewModel)
                    target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
                    // Wraps Unit in a new SingleUseValue on each click, so every cancel reaches
                    // observers of getCancelClicked as a separate event.
                    viewModel.getCancelClicked().postValue(new SingleUseValue<>(Unit.INSTANCE));
                    dialogInterface.cancel();
                return;
            }
            case 3: {
                SearchDeleteLogger logger = (SearchDeleteLogger) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logger, "$logger");
                // Records the cancel click through UltTracker, using the logger's context and the
                // page type and section held statically on SearchDeleteLogger, before the dialog
                // is cancelled.
                UltTracker.logClickWithDefaults(logger.context, SearchDeleteLogger.pageType, SearchDeleteLogger.section, UltConst.Slk.CANCEL, null, 16);
                dialogInterface.cancel();
                return;
            }
            default: {
                LogoutDialogFragment dialog = (LogoutDialogFragment)
                    target;
                    LogoutDialogFragment.Companion companion = LogoutDialogFragment.Companion;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
                    // which holds the DialogInterface button constant: -1 (positive) confirms
                    // logout, -2 (negative, "no") dismisses and -3 (neutral, "log in with another ID")
                    // switches account. Any other value calls no listener, and a null listener is skipped.
                    if (which != DialogInterface.BUTTON_NEGATIVE) {
                        if (which != DialogInterface.BUTTON_NEUTRAL) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                LogoutListener LogoutListener = dialog.getListener();
                                if (LogoutListener != null) {
                                    LogoutListener.onLogoutConfirmed();
                                }
                            }
                        } else {
                            LogoutListener LogoutListener = dialog.getListener();
                            if (LogoutListener != null) {
                                LogoutListener.onSwitchAccount();
                            }
                        }
                    } else {
                        LogoutListener LogoutListener = dialog.getListener();
                        if (LogoutListener != null) {
                            LogoutListener.onDialogDismissed();
                        }
                    }
                    // Dismissal runs after whichever listener was called, and also when which
                    // matched no button.
                    dialog.dismiss();
                return;
            }
        }
    }
    
    /**
     * Arguments come as target, then action, the reverse of the field order.
     */
    public DialogButtonListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
