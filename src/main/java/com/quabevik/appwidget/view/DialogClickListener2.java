/*
 * Handles a dialog button press with the behavior picked by the kind given to the constructor,
 * casting target and owner to the types that kind expects. Kind 0 copies the text from a
 * ClearableEditText into the header of the focused object, if it is a HeaderFooterText, and
 * redraws the editor host. Kind 1 logs an OK click, saves the floating icon as OFF, then logs a
 * page view and shows a suggestion dialog that cannot be cancelled. That dialog's yes button is a
 * new kind 2 instance of this class, which logs a SETTING click and saves the icon as SEARCH.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.ClearableEditText;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.logging.HelpDeleteLogger;
import app.logging.RecommendSuggestLogger;
import app.quasalio.UltTracker;
import jp.co.weltalin.android.saloon.ui.FloatingHelpViewController;
import jp.co.weltalin.android.ult.UltConst;
import widget.style.HeaderFooterText;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; it is fixed for the life of the listener.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind: an EditorDetailEditHeaderView for 0, a HelpDeleteLogger
     * for 1, and a RecommendSuggestLogger otherwise.
     */
    public final Object target;
    public final Object owner;

    public DialogClickListener2(Object target, Object owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                EditorDetailEditHeaderView editorDetailEditHeaderView = (EditorDetailEditHeaderView) this.target;
                ClearableEditText clearableEditText = (ClearableEditText) this.owner;
                String editTextString = clearableEditText.getEditTextString();
                WidgetData widgetData = editorDetailEditHeaderView.widgetData;
                // With no widget data, the typed text is dropped and nothing is redrawn.
                if (widgetData != null) {
                    AbsObjectData focusData = widgetData.getFocusData();
                    // A focused object of any other type is left unchanged, but the host is still
                    // invalidated below.
                    if (focusData instanceof HeaderFooterText) {
                        ((HeaderFooterText) focusData).setHeader(editTextString);
                    }
                    editorDetailEditHeaderView.host.invalidate();
                    return;
                }
                return;
            case 1:
                HelpDeleteLogger helpDeleteLogger = (HelpDeleteLogger) this.target;
                FloatingHelpViewController floatingHelpViewController = (FloatingHelpViewController) this.owner;
                UltTracker.logClickWithDefaults(helpDeleteLogger.context, HelpDeleteLogger.pageType, HelpDeleteLogger.section, UltConst.Slk.OK, null, 16);
                // OFF is stored before the follow-up dialog appears, so it stays the saved value
                // unless the user later picks yes.
                FloatingIconType.Companion.save(floatingHelpViewController.contextProvider.invoke(), FloatingIconType.OFF);
                // The layout is inflated with no parent and not attached, so it can be handed to
                // the dialog as its custom view.
                View dialogView = LayoutInflater.from(floatingHelpViewController.contextProvider.invoke()).inflate(R.layout.dialog_floating_search_suggest, null, false);
                Context context = floatingHelpViewController.contextProvider.invoke();
                RecommendSuggestLogger recommendSuggestLogger = new RecommendSuggestLogger(context);
                // The sender for the suggestion page is cleared before its view is logged; the
                // same logger instance is then given to both buttons.
                UltTracker.clearSender(RecommendSuggestLogger.pageType);
                UltTracker.logView(context, RecommendSuggestLogger.pageType, recommendSuggestLogger.getLogList());
                AlertController2.Builder buttonDialogBuilder = new ButtonDialogBuilder(floatingHelpViewController.contextProvider.invoke());
                buttonDialogBuilder.setTitle2(R.string.floating_search_suggest_dialog_title);
                AlertController2.Builder.AlertParams alertParams = buttonDialogBuilder.params;
                // With cancelable off, the dialog closes only through one of its two buttons.
                alertParams.cancelable = false;
                alertParams.customView = dialogView;
                // The positive listener gets the logger as target and the controller as owner,
                // matching the casts in the default branch.
                buttonDialogBuilder.setPositiveButton(R.string.floating_search_suggest_dialog_yes, new DialogClickListener2(recommendSuggestLogger, floatingHelpViewController, 2)).setNegativeButton(R.string.floating_search_suggest_dialog_no, new ActionDialogClickListener(recommendSuggestLogger, 9)).create().show();
                return;
            default:
                RecommendSuggestLogger recommendSuggestLogger2 = (RecommendSuggestLogger) this.target;
                FloatingHelpViewController floatingHelpViewController2 = (FloatingHelpViewController) this.owner;
                UltTracker.logClickWithDefaults(recommendSuggestLogger2.context, RecommendSuggestLogger.pageType, RecommendSuggestLogger.section, UltConst.Slk.SETTING, null, 16);
                // SEARCH overwrites the OFF value saved when the first dialog was confirmed.
                FloatingIconType.Companion.save(floatingHelpViewController2.contextProvider.invoke(), FloatingIconType.SEARCH);
                return;
        }
    }
}
