/*
 * Reacts to app settings changes filtered by the targets mask. When the selected value passes the
 * check against 1, it shows or hides the status bar spacer from the workspace's current showIcons
 * option.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.app.AppSettingsState;

public class DisplayOptionsVisibilityListener extends AppSettingsState.FilteredListener {

    public final FenreVioHolder host;

    public DisplayOptionsVisibilityListener (FenreVioHolder holder, int targets) {
        super(targets);
        this.host = holder;
    }

    @Override
    public void onChanged(int selected) {
        if (com.quabevik.aqua.launcher.app.shrunk.e_2.hasFlag(selected, 1)) {
            // GONE rather than INVISIBLE, so the spacer takes no layout room while icons are
            // hidden.
            host.statusBarSpace.setVisibility(host.workspaceView.getDisplayOptions().showIcons ? View.VISIBLE : View.GONE);
        }
    }
}
