/*
 * List-based settings screen. onCreate inflates the layout from getLayoutResId and caches the
 * container, list and loading progress views for subclasses. It then calls setupToolbar, which
 * needs the toolbar ids to exist in that layout.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quabevik.aqua.launcher.libcore.R;

public abstract class AbsSettingsListActivity extends AbsSettingsActivity {
    private ListView listView;
    private ProgressBar loadingProgressBar;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        container = (ViewGroup)findViewById(R.id.container);
        listView = (ListView)findViewById(R.id.listView);
        loadingProgressBar = (ProgressBar)findViewById(R.id.list_loading_progress);

        setupToolbar();
    }

    public ListView getListView() {
        return listView;
    }

    public ProgressBar getLoadingProgressBar() {
        return loadingProgressBar;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Subclasses may override this to use another layout. setupToolbar dereferences the action bar
     * layout, so that id must exist in it.
     */
    protected int getLayoutResId() {
        return R.layout.settings_list_activity;
    }
}
