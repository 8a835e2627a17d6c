/*
 * A settings list row that opens the host's add-app popup and hands the picked item to a subclass.
 * bindView fills title, icon, link indicator, description text and colour, and a dim overlay from
 * the abstract hooks below. onItemClick installs a SettingsCallback on the shared popup view,
 * makes sure the popup has app data, switches it to the Recommend tab and slides it in. The data
 * comes from the application's cached AllApps if present. Failing that it comes from a live
 * AllAppsManager, and otherwise a single background load is started.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ModelLoader;

import java.lang.ref.WeakReference;

import app.settings.row.SettingsItem;
import ads.banner.MiscUtils;

/**
 * Subclasses supply the row's content and decide, through onItemChosen, whether a pick closes the
 * popup.
 */
public abstract class AppLinkRowBinder implements SettingsItem {

    /**
     * The popup controller shared with other rows; SettingsCallback reaches host.popupView and
     * host.hidePopup through this field.
     */
    public final AddAppPopupController host;

    public AppLinkRowBinder(AddAppPopupController host) {
        this.host = host;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.settings_list_app_link_row, parent, false);
    }

    @Override
    public void bindView(ViewGroup parent, View view, SettingsItem item) {
        Context context = parent.getContext();
        ImageView iconIndicator = (ImageView) view.findViewById(R.id.link_indicator);
        ImageView iconView = (ImageView) view.findViewById(R.id.link_icon);
        // The title view id is taken from a library's R class, not the app's, so the row layout
        // must contain a view with that id.
        TextView labelView = (TextView) view.findViewById(jp.co.weltalin.android.customlog.R.id.title);
        TextView descriptionView = (TextView) view.findViewById(R.id.link_description);
        View dimLayerView = view.findViewById(R.id.dim_layer);

        labelView.setText(getTitle(context));
        iconIndicator.setSelected(isLinkIndicatorSelected(context));
        iconView.setImageDrawable(getIconDrawable(context));
        descriptionView.setText(getDescription(context));
        descriptionView.setTextColor(getDescriptionColor(context));
        // A disabled row is still bound and shown; the dim layer is made visible over it instead.
        dimLayerView.setVisibility(isEnabled(context) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(ListView listView, View view) {
        AddAppPopupController popupController = host;
        Context context = listView.getContext();
        // Argument order matters: SettingsCallback.onItemSelected casts owner to AppLinkRowBinder,
        // context to Context and target to ListView, so any other order throws ClassCastException
        // on the first pick.
        AddFloatingAppPopupView.OnItemSelectedListener onItemSelectedListener = new SettingsCallback(this, context, listView);
        popupController.popupView.setOnItemSelectedListener(onItemSelectedListener);

        // Supply the popup with the app list, loading it once if nothing is cached yet
        if (popupController.popupView.getAllApps() == null) {

            AllApps allApps = LauncherApplication.getInstance2().getAllApps();
            if (allApps == null) {
                // The loading flag keeps repeated clicks from starting a second loader while one
                // is running; in that case the popup opens without data for now.
                if (!popupController.loading) {
                    ModelLoader modelLoader = new ModelLoader(LauncherApplication.getInstance2().getItemDao());
                    WeakReference<AllAppsManager> allAppsManagerWeakReference = LauncherApplication.getInstance2().allAppsManagerRef;
                    AllAppsManager allAppsManager = null;
                    if (allAppsManagerWeakReference != null) {
                        allAppsManager = allAppsManagerWeakReference.get();
                    }
                    // Either the weak reference was never set or its manager was collected, so a
                    // fresh manager is created. Its listener list goes to the loader callback,
                    // which delivers the loaded apps.
                    if (allAppsManager == null) {
                        allAppsManager = new AllAppsManager();
                        popupController.popupView.setAllAppsManager(allAppsManager);
                        AllAppsManager.AllAppsListenerList allAppsListenerList = allAppsManager.listeners;
                        new AllAppsLoader(modelLoader, new AllAppsLoaderCallback(popupController, allAppsListenerList)).loadAllApps();
                        // Set only after loadAllApps has been started.
                        popupController.loading = true;
                    } else {
                        popupController.popupView.setAllAppsManager(allAppsManager);
                    }
                }
            } else {
                popupController.popupView.setAllApps(allApps);
            }
        }

        // Every click reopens the popup on the Recommend tab, whatever tab was last shown.
        popupController.popupView.selectTab(AddFloatingAppPopupView.TabItem.Recommend);

        // Show the popup and slide it into place
        popupController.popupContainer.setVisibility(View.VISIBLE);
        // The old listener is removed before cancelling, so a running hide animation's end
        // callback cannot fire and undo this slide-in.
        popupController.popupView.animate().setListener(null).cancel();
        popupController.popupView.animate().translationY(0.0f).start();

        MiscUtils.fadeView(popupController.dimLayer, 1.0f);
    }

    public abstract String getDescription(Context context);

    public abstract int getDescriptionColor(Context context);

    public abstract Drawable getIconDrawable(Context context);

    public abstract String getTitle(Context context);

    /**
     * Return true to detach the popup listener and hide the popup; return false to keep it open
     * for another pick. A null item never reaches this method.
     */
    public abstract boolean onItemChosen(Context context, ListView listView, AbsItem item);

    public abstract boolean isLinkIndicatorSelected(Context context);
}
