/*
 * Handles dialog button presses for three dialogs chosen by kind, with target, input and anchor
 * cast to different types for each kind. Kind 0 reads a number typed into a text field and applies
 * it as the dx or dy of a differential selector. Kind 1 clears an app's stored preference and
 * tells the workspace to refresh. Any other kind runs the previous-items view's apply callback and
 * logs an OK click.
 */
package com.quabevik.appwidget.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.quatalio.AppMatchItem;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.common.ui.view.ClearableEditText;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.functions.Function0;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.Unit;
import app.quasalio.UltTracker;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object input;
    public final Object anchor;

    public DialogClickListener(Object target, Object input, Object anchor, int kind) {
        this.kind = kind;
        this.target = target;
        this.input = input;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                DifferentialSelectorView differentialSelectorView = (DifferentialSelectorView) this.target;
                ClearableEditText clearableEditText = (ClearableEditText) this.input;
                View view = (View) this.anchor;
                Objects.requireNonNull(differentialSelectorView);
                String editTextString = clearableEditText.getEditTextString();
                // An empty entry leaves both values and the listener untouched.
                if (!editTextString.equals("")) {
                    // The anchor is the tapped value view: the dx text selects dx, and any other
                    // view sets dy.
                    if (view.equals(differentialSelectorView.dxValueText)) {
                        // An entry longer than nine characters is replaced by the maximum before
                        // parsing, since ten digits can exceed the int range. For example, with
                        // maxDx 300 the entry 12345678901 gives 300, and 450 gives min(300, 450) =
                        // 300; the max with 0 then keeps the result from going below 0.
                        int integer = Integer.valueOf(editTextString.length() > 9 ? String.valueOf(differentialSelectorView.maxDx) : editTextString);
                        differentialSelectorView.dx = Math.max(0, Math.min(differentialSelectorView.maxDx, integer));
                        differentialSelectorView.clampAndRefresh();
                    } else {
                        int integer2 = Integer.valueOf(editTextString.length() > 9 ? String.valueOf(differentialSelectorView.maxDy) : editTextString);
                        differentialSelectorView.dy = Math.max(0, Math.min(differentialSelectorView.maxDy, integer2));
                        differentialSelectorView.clampAndRefresh();
                    }
                    // The listener receives the values after clamping and refresh. It is cast to
                    // CallbackDispatcher, so a listener of any other type fails here.
                    DifferentialSelectorView.OnDifferentialChangeListener onDifferentialChangeListener = differentialSelectorView.listener;
                    if (onDifferentialChangeListener != null) {
                        ((CallbackDispatcher) onDifferentialChangeListener).onDifferentialChanged(differentialSelectorView.self, differentialSelectorView.dx, differentialSelectorView.dy);
                    }
                }
                break;
            }
            case 1: {
                AppPreferenceListActivity activity = (AppPreferenceListActivity) this.target;
                AppMatchItem item = (AppMatchItem) this.input;
                ListView listView = (ListView) this.anchor;
                int i3 = AppPreferenceListActivity.DEFAULT_VALUE;
                Objects.requireNonNull(activity);
                // Only the positive button clears the preference. Any other button cancels
                // the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Looked up by the item's title; a null result means there is no stored result
                    // to delete and no broadcast is sent.
                    ComponentName appComponentName = LauncherApplication.getInstance2().getObvaTorResultDao().getAppComponentName(item.title);
                    item.componentName = null;
                    LauncherApplication.getInstance2().getObvaTorPrefsDao().updatePrefsValue(item.title, null);
                    if (appComponentName != null) {
                        LauncherApplication.getInstance2().getObvaTorResultDao().delete(appComponentName);
                        // The broadcast is restricted to one package by setPackage and carries a
                        // one-element list holding the marshalled component name.
                        Intent intent = new Intent("action_update_workspace_children_view");
                        intent.setPackage("com.quabevik.aqua.launcher.buzzhome");
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(ComponentNameMapper.marshall(appComponentName));
                        intent.putStringArrayListExtra("extra_key_componentnames_of_update_items", arrayList);
                        activity.sendBroadcast(intent);
                    }
                    ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                    dialogInterface.dismiss();
                    return;
                }
                dialogInterface.cancel();
                break;
            }
            default: {
                PreviousItemContainerView previousItemContainerView = (PreviousItemContainerView) this.target;
                Context context = (Context) this.input;
                UltConst.Sec sec = (UltConst.Sec) this.anchor;
                // The apply callback is optional; the OK click is logged even when the callback is
                // null.
                Function0<Unit> onApply = previousItemContainerView.applyCallback;
                if (onApply != null) {
                    onApply.invoke();
                }
                UltTracker.logClickWithDefaults(context, UltConst.PageType.PREVIOUS_ITEMS_VIEW, sec, UltConst.Slk.OK, null, 16);
                break;
            }
        }
    }
}
