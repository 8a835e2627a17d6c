/*
 * Handles a click on a FrameIconPreview by toggling its checkbox, logging the new state, and
 * storing it in the isApplyAllIconStyle preference. It then gives the preview's selection tracker
 * a new StyleSelection built from the stored icon style value and that flag, and runs the
 * tracker's onChange callback when one is set. The preference must be written before the
 * StyleSelection is built, because the selection reads its boolean back from that preference.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.common.util.PrefsHelper;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.workspaceedit.listeners.SelectionChangeTracker;
import app.workspaceedit.listeners.StyleSelection;
import app.quasalio.UltTracker;

public final class AllCheckClickListener implements View.OnClickListener {
    public final FrameIconPreview preview;

    public AllCheckClickListener(FrameIconPreview frameIconPreview) {
        this.preview = frameIconPreview;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FrameIconPreview frameIconPreview = this.preview;
        Intrinsics.checkNotNullParameter(frameIconPreview, "this$0");
        // Clicks are ignored while the network error shows or the progress bar is visible, so the
        // checkbox can't change mid-apply.
        if (frameIconPreview.networkError) {
            return;
        }
        // A null progress, checkBox or contentView means the property was never set, and the
        // Kotlin intrinsic throws instead of skipping the click.
        ProgressBar progressBar = frameIconPreview.progress;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        if (progressBar.isShown()) {
            return;
        }
        CheckBox checkBox = frameIconPreview.checkBox;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkBox");
            throw null;
        }
        // The checkbox is flipped first, so every later isChecked read in this method sees the new
        // value; the logged ON or OFF and the stored preference both describe the state after the
        // click.
        checkBox.setChecked(!checkBox.isChecked());
        View view2 = frameIconPreview.contentView;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
            throw null;
        }
        Context context = view2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "contentView.context");
        CheckBox checkBox2 = frameIconPreview.checkBox;
        if (checkBox2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkBox");
            throw null;
        }
        UltTracker.INSTANCE.logEventSlk(context, UltConst.PageType.ICON_EDIT, UltConst.EventName.ICON_STYLE_ALLCHECK, UltConst.Key.I_S_ALL, checkBox2.isChecked() ? UltConst.Slk.ON : UltConst.Slk.OFF);
        PrefsHelper.BoolKey boolKey = LauncherPrefsKeys.isApplyAllIconStyle;
        Context context1 = frameIconPreview.getContext();
        CheckBox checkBox3 = frameIconPreview.checkBox;
        if (checkBox3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkBox");
            throw null;
        }
        // Stored through the preview's own context rather than contentView's, then read straight
        // back below to build the selection.
        boolKey.setValue(context1, Boolean.valueOf(checkBox3.isChecked()));
        SelectionChangeTracker selectionChangeTracker = frameIconPreview.getSelectionTracker();
        Context context2 = frameIconPreview.getContext();
        // Pairs the current icon style value with the flag just saved; for example, after an
        // uncheck the selection carries false even though the style string is the same.
        String value = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context2);
        Boolean value2 = boolKey.getValue(context2);
        Intrinsics.checkNotNullExpressionValue(value2, "applyAllIconStyle");
        StyleSelection styleSelection = new StyleSelection(value, value2.booleanValue());
        Objects.requireNonNull(selectionChangeTracker);
        // newValue is replaced before onChange runs, so the callback sees this click's selection;
        // with no callback set, the value is still stored and the method returns.
        selectionChangeTracker.newValue = styleSelection;
        Function0 action = selectionChangeTracker.onChange;
        if (action == null) {
            return;
        }
        action.invoke();
    }
}
