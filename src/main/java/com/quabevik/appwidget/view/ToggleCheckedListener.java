/*
 * Routes a toggle to one of four handlers chosen by kind: rotate-editor fast stepping, the fill
 * view's scale mode, an app-list selection callback, and the recommended-theme setting log. target
 * is cast to the owner type for the kind, so the constructor's kind must match it.
 */
package com.quabevik.appwidget.view;

import android.widget.CompoundButton;

import com.quabevik.aqua.launcher.app.brinelor.importing.AppListAdapter;
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 is rotate, 1 is fill scale, 2 is the app list, and any other value is the settings screen.
     */
    public final int kind;
    public final Object target;

    public ToggleCheckedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                EditorDetailRotateSubView editorDetailRotateSubView = (EditorDetailRotateSubView) this.target;
                Objects.requireNonNull(editorDetailRotateSubView);
                // The flag goes straight to the degree selector. Nothing is stored on the sub
                // view.
                editorDetailRotateSubView.degreeSelector.setFast(isChecked);
                return;
            case 1:
                EditorDetailSizeFillView this$0 = (EditorDetailSizeFillView) this.target;
                // Checked selects scale mode 1 and unchecked selects 3. setScale gives the
                // numbers their meaning.
                if (isChecked) {
                    this$0.setScale(1);
                    return;
                } else {
                    this$0.setScale(3);
                    return;
                }
            case 2:
                AppListAdapter appListAdapter = (AppListAdapter) this.target;
                Intrinsics.checkNotNullParameter(appListAdapter, "this$0");
                // The adapter's selection callback must be set before any toggle. If it is null,
                // the toggle throws an uninitialized-property error named listener.
                Function0<Unit> action = appListAdapter.getOnSelectionChanged();
                if (action != null) {
                    action.invoke();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
            default:
                // The new state goes to sendToggleLog under the recommended-theme event with the
                // RT_SET key.
                UltConst.EventName eventName = UltConst.EventName.RECOMMEND_THEME_SETTING;
                UltConst.Key key = UltConst.Key.RT_SET;
                Object obj = this.target;
                Intrinsics.checkNotNullParameter((SettingsMainActivity) obj, "this$0");
                ((SettingsMainActivity) obj).sendToggleLog(eventName, key, isChecked);
                return;
        }
    }
}
