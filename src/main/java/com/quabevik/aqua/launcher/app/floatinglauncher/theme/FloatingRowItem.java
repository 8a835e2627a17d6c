/*
 * Describes one list row: the layout resource to inflate for it, and a hook that binds the row's
 * data into that inflated view.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface FloatingRowItem {

    public int getItemLayoutResId();
    public void onSetupView(Context context, View itemView, ViewGroup parent);

}
