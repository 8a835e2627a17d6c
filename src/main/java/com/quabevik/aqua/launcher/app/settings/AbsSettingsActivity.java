/*
 * Base settings screen that wires up the toolbar. setupToolbar finds the toolbar and action bar
 * layout in the current content view, copies the activity title into the layout, routes the
 * layout's back button to onBackPressed and installs the toolbar as the support action bar.
 * Subclasses must call setContentView before setupToolbar.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.art.ActivityResultTemplateAppCompatActivity;

public abstract class AbsSettingsActivity extends ActivityResultTemplateAppCompatActivity {

    private BuzzActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        actionBarLayout = (BuzzActionBarLayout)findViewById(R.id.actionbar_layout);
        actionBarLayout.setTitle(getTitle());
        actionBarLayout.setOnBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
    }

    /**
     * Returns null until setupToolbar has run.
     */
    protected BuzzActionBarLayout getToolbarLayout() {
        return actionBarLayout;
    }
}
