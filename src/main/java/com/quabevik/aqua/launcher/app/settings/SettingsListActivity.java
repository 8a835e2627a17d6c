/*
 * Base for settings screens that show a list of SettingsItem rows, each row creating and binding
 * its own view. setAdapterItems derives one view type per distinct item class, in order of first
 * appearance. It then installs an adapter that uses those types so the list reuses views only
 * between rows of the same class. onCreate attaches a shared click listener to the list, and
 * refreshAdapter asks the current adapter to redraw after items change.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.settings.row.EmptySettingsItem;
import app.settings.row.SettingsItem;

public abstract class SettingsListActivity extends SettingsListActivityBase {
    public static final int INITIAL_INDEX = 0;

    public class SettingItemAdapter extends ArrayAdapter<SettingsItem> {
        public List<Class<? extends SettingsItem>> viewTypeClasses;

        public SettingItemAdapter(Context context, List<SettingsItem> list, List<Class<? extends SettingsItem>> viewTypeClasses) {
            super(context, 0, list);
            this.viewTypeClasses = viewTypeClasses;
        }

        @Override
        public SettingsItem getItem(int i) {
            SettingsItem settingsItem = super.getItem(i);
            // A null entry is replaced by a fresh EmptySettingsItem, so getView and isEnabled can
            // call methods on the result without null checks.
            return settingsItem == null ? new EmptySettingsItem() : settingsItem;
        }

        @Override
        public int getItemViewType(int i) {
            // The view type is the index of the item's class in viewTypeClasses; for items [A, B,
            // A] with classes [A, B], positions 0, 1 and 2 map to types 0, 1 and 0.
            return this.viewTypeClasses.indexOf(getItem(i).getClass());
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SettingsItem item = getItem(i);
            Context context = getContext();
            // A reused view comes from a row with the same view type, so an item of the same class
            // created it and it only needs rebinding.
            if (view == null) {
                view = item.createView(LayoutInflater.from(context), viewGroup);
            }
            item.bindView(viewGroup, view, item);
            // The item is stored on its view so code that holds only the view can reach the item.
            view.setTag(item);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return this.viewTypeClasses.size();
        }

        @Override
        public boolean isEnabled(int i) {
            return getItem(i).isEnabled(getContext());
        }
    }

    public final AdapterView.OnItemClickListener itemClickListener = new com.quabevik.appwidget.view.SettingsItemClickListener(this, 1);

    /**
     * Assumes the list already holds an ArrayAdapter, which setAdapterItems installs.
     */
    public void refreshAdapter() {
        ((ArrayAdapter<SettingsItem>)getListView().getAdapter()).notifyDataSetChanged();
    }

    public final void setAdapterItems(List<SettingsItem> list) {
        // One view type per distinct item class
        ArrayList viewTypeClasses = new ArrayList();
        for (SettingsItem settingsItem : list) {
            Class<?> clazz = settingsItem.getClass();
            if (viewTypeClasses.contains(clazz))
                continue; 
            viewTypeClasses.add(clazz);
        } 
        getListView().setAdapter(new SettingItemAdapter(this, list, viewTypeClasses));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getListView().setOnItemClickListener(this.itemClickListener);
    }
}
