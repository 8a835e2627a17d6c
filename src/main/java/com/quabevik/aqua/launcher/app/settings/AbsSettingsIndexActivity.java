/*
 * Settings index screen whose rows are self-describing menu items. setList wraps the items in an
 * adapter, each item inflates and binds its own row, and a row click is routed back to the item
 * stored in the row's tag. View types come from the distinct concrete item classes, so ListView
 * only recycles rows between items of the same class. Item kinds include text rows with icon,
 * summary and optional intent, a switch, a preference-backed switch, and non-clickable header,
 * footer and spacer rows.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsSettingsIndexActivity extends AbsSettingsListActivity {

    /**
     * Clicks reach the item through the tag set in getView rather than by position. Rows whose
     * adapter isEnabled is false get no click from ListView, and views without an AbsMenuItem tag
     * are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag instanceof AbsMenuItem) {
                AbsMenuItem menuItem = (AbsMenuItem)tag;
                menuItem.onClick(getListView(), view);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view and finds the list, so getListView is non-null from
        // here on.
        super.onCreate(savedInstanceState);

        ListView listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Adapter that hands row creation and binding to the items themselves; itemClassList gives
     * each distinct item class a view type index.
     */
    private class SettingsMenuAdapter extends ArrayAdapter<AbsMenuItem> {
        private List<Class<? extends AbsMenuItem>> itemClassList;

        public SettingsMenuAdapter(Context context, int resource, List<AbsMenuItem> objects, List<Class<? extends AbsMenuItem>> itemClassList) {
            super(context, resource, objects);
            this.itemClassList = itemClassList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AbsMenuItem menuItem = getItem(position);
            Context context = getContext();
            // ListView only passes back a convertView of the same view type, meaning one inflated
            // by an item of the same class. So only new rows are inflated, and every row, new or
            // recycled, is rebound below.
            if (view == null) {
                view = menuItem.inflateView(LayoutInflater.from(context), parent);
            }
            menuItem.setupView(parent, view, menuItem);
            // The tag is refreshed on every bind so the click listener finds the item now shown in
            // a recycled row.
            view.setTag(menuItem);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            AbsMenuItem menuItem = getItem(position);
            // Uses the exact runtime class, so a HighPriorityMenuItem gets a different type from a
            // NormalMenuItem even though it extends it. This keeps rows with different layouts
            // from being recycled into each other.
            return itemClassList.indexOf(menuItem.getClass());
        }

        @Override
        public int getViewTypeCount() {
            return itemClassList.size();
        }

        /**
         * Disabled items are neither clickable nor selectable in ListView, and NormalMenuItem also
         * shows a dim layer over them.
         */
        @Override
        public boolean isEnabled(int position) {
            final AbsMenuItem menuItem = getItem(position);
            return menuItem.isEnabled(getContext());
        }
    }

    /**
     * Collects the distinct classes in first-seen order. For items [Normal, Switch, Normal,
     * Margin] the list is [Normal, Switch, Margin], giving types 0, 1, 0, 2 and a type count of 3.
     * Each call installs a new adapter, so the type count can change between calls.
     */
    public final void setList(List<AbsMenuItem> menuList) {
        List<Class<? extends AbsMenuItem>> menuItemClassList = new ArrayList<Class<? extends AbsMenuItem>>();
        for (AbsMenuItem item : menuList) {
            Class<? extends AbsMenuItem> clazz = item.getClass();
            if (!menuItemClassList.contains(clazz))
                menuItemClassList.add(clazz);
        }
        getListView().setAdapter(new SettingsMenuAdapter(this, 0, menuList, menuItemClassList));
    }

    /**
     * Rebinds the visible rows after items change state; only valid once setList has installed an
     * ArrayAdapter.
     */
    public void notifyDataSetChanged() {
        ((ArrayAdapter)getListView().getAdapter()).notifyDataSetChanged();
    }

    /**
     * Contract each row item fulfils. inflateView creates a fresh row, setupView binds the item's
     * state into a new or recycled row of the same class, onClick handles a row click, and
     * isEnabled decides whether the row is clickable.
     */
    public static interface AbsMenuItem {
        public View inflateView(LayoutInflater inflater, ViewGroup parent);
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem menuItem);
        public void onClick(ListView listView, View itemView);
        public boolean isEnabled(Context context);
    }

    /**
     * Standard row with optional icon, title, summary and depth arrow; a click either launches its
     * intent or calls its click listener.
     */
    public static class NormalMenuItem implements AbsMenuItem {
        private CharSequence title;
        private CharSequence summary;
        private boolean hasDepth = false;
        private boolean enabled = true;
        private String key;
        private int iconResId;
        private Activity activity;
        private View.OnClickListener clickListener;
        private Intent intent;

        public NormalMenuItem(Activity activity, String key, int titleResId) {
            this(activity, key, 0, titleResId, 0);
        }

        public NormalMenuItem(Activity activity, String key, int titleResId, int summaryResId) {
            this(activity, key, 0, titleResId, summaryResId);
        }

        public NormalMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId) {
            this(activity, key, iconResId, titleResId, summaryResId, null);
        }

        public NormalMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId, Intent intent) {
            this(activity, key, iconResId, titleResId, summaryResId, intent, false);
        }

        /**
         * A resource id of 0 leaves the matching field unset, and its view is hidden when bound.
         * With htmlFormatSummary the summary is read as a plain string and parsed by
         * Html.fromHtml; otherwise getText keeps any styling defined in the resource.
         */
        public NormalMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId, Intent intent, boolean htmlFormatSummary) {
            this.activity = activity;
            this.iconResId = iconResId;
            this.key = key;
            if (titleResId != 0)
                this.title = activity.getText(titleResId);
            if (summaryResId != 0) {
                if (htmlFormatSummary)
                    this.summary = Html.fromHtml(activity.getString(summaryResId));
                else
                    this.summary = activity.getText(summaryResId);
            }
            this.intent = intent;
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return clickListener;
        }

        public Intent getIntent() {
            return intent;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setSummary(CharSequence summary) {
            this.summary = summary;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setHasDepth(boolean hasDepth) {
            this.hasDepth = hasDepth;
        }

        public boolean isHasDepth() {
            return this.hasDepth;
        }

        @Override
        public boolean isEnabled(Context context) {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            // Inflated with no parent so the row is not attached; ListView adds it itself.
            return inflater.inflate(R.layout.settings_list_row_title_and_summary_with_icon, null, false);
        }

        @Override
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem absMenuItem) {
            NormalMenuItem menuItem = (NormalMenuItem)absMenuItem;
            Context context = convertView.getContext();
            // Each lookup is null-checked, so subclass layouts may omit any of these views.
            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            TextView titleView = (TextView)convertView.findViewById(R.id.title);
            TextView summaryView = (TextView)convertView.findViewById(R.id.summary);
            View depthView = convertView.findViewById(R.id.depth_arrow);

            if (iconView != null) {
                int iconResId = menuItem.getIconResId();
                if (iconResId != 0) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(context.getResources().getDrawable(iconResId));
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (titleView != null) {
                // An empty title keeps its space with INVISIBLE, while an empty summary and a
                // missing icon or depth arrow collapse with GONE.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else
                    titleView.setVisibility(View.INVISIBLE);
            }

            if (summaryView != null) {
                if (!TextUtils.isEmpty(summary)) {
                    summaryView.setVisibility(View.VISIBLE);
                    summaryView.setText(summary);
                } else {
                    summaryView.setVisibility(View.GONE);
                }
            }

            if (depthView != null) {
                if (isHasDepth()) {
                    depthView.setVisibility(View.VISIBLE);
                } else {
                    depthView.setVisibility(View.GONE);
                }
            }

            // The dim layer is visible exactly when the item is disabled.
            View dimLayer = convertView.findViewById(R.id.dim_layer);
            if (dimLayer != null)
                dimLayer.setVisibility(isEnabled(parent.getContext()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(ListView listView, View itemView) {
            // A non-null intent takes precedence; the click listener is only used when no intent
            // was given.
            Intent intent = getIntent();
            if (intent != null) {
                LauncherUtils.startActivitySafelySimple(activity, intent);
            } else {
                View.OnClickListener listener = getOnClickListener();
                if (listener != null)
                    listener.onClick(itemView);
            }
        }
    }

    /**
     * Behaves like NormalMenuItem with a different layout, and its distinct class gives it its own
     * view type.
     */
    public static class HighPriorityMenuItem extends NormalMenuItem {
        public HighPriorityMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId, Intent intent) {
            super(activity, key, iconResId, titleResId, summaryResId, intent);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.settings_list_row_title_and_summary_highpriority, null, false);
        }
    }

    /**
     * Row with a switch. The item's checked field holds the state that setupView copies into a
     * possibly recycled switch, and switch changes write back to that field before the listener is
     * notified.
     */
    public static class SwitchMenuItem extends NormalMenuItem {
        private boolean checked;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;

        public SwitchMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId) {
            super(activity, key, iconResId, titleResId, summaryResId, null);
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
            this.checkedChangeListener = checkedChangeListener;
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.settings_list_row_title_summary_icon_switch, null, false);
        }

        @Override
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem absMenuItem) {
            super.setupView(parent, convertView, absMenuItem);

            final SwitchMenuItem switchMenuItem = (SwitchMenuItem)absMenuItem;

            // The listener is removed before setChecked. Otherwise setChecked on a recycled row
            // would fire the previous item's listener and write this item's value into that other
            // item.
            SwitchCompat buzzSwitch = (SwitchCompat)convertView.findViewById(R.id.blue_switch);
            buzzSwitch.setOnCheckedChangeListener(null);
            buzzSwitch.setChecked(switchMenuItem.isChecked());
            buzzSwitch.setEnabled(isEnabled(parent.getContext()));
            buzzSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setChecked(isChecked);
                    onCheckedStateChanged(buttonView, isChecked);
                }
            });
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void onCheckedStateChanged(CompoundButton buttonView, boolean newValue) {
            if (checkedChangeListener != null)
                checkedChangeListener.onCheckedChanged(buttonView, newValue);
        }

        @Override
        public void onClick(ListView listView, View itemView) {
            // The constructor passes a null intent, so super only runs a click listener if one is
            // set. Toggling the switch then fires the listener installed in setupView, so a row
            // click behaves like tapping the switch.
            super.onClick(listView, itemView);
            SwitchCompat switchCompat = (SwitchCompat)itemView.findViewById(R.id.blue_switch);
            switchCompat.setChecked(!switchCompat.isChecked());
        }
    }

    /**
     * Switch whose checked state is read from and written to a boolean preference. setPrefs must
     * be called before the switch can change, because onCheckedStateChanged dereferences prefs.
     */
    public static class PrefsSwitchMenuItem extends SwitchMenuItem {
        private PrefsHelper.BoolKey prefs;

        public PrefsSwitchMenuItem(Activity activity, String key, int iconResId, int titleResId, int summaryResId) {
            super(activity, key, iconResId, titleResId, summaryResId);
        }

        /**
         * Loads the stored value as the initial checked state.
         */
        public void setPrefs(PrefsHelper.BoolKey prefs) {
            this.prefs = prefs;
            setChecked(prefs.getValue(getActivity()));
        }

        @Override
        public void onCheckedStateChanged(CompoundButton buttonView, boolean newValue) {
            // The preference is written before the external listener runs, so that listener reads
            // the new value.
            prefs.setValue(getActivity(), newValue);
            super.onCheckedStateChanged(buttonView, newValue);
        }
    }

    /**
     * Non-clickable explanatory text row; isEnabled always returns false, so ListView delivers no
     * clicks to it.
     */
    public static class HelpHeaderMenuItem implements AbsMenuItem {
        private String message;

        public HelpHeaderMenuItem(String message) {
            this.message = message;
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.settings_list_help_header_item, null, false);
        }

        @Override
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem absMenuItem) {
            TextView textView = (TextView)convertView.findViewById(R.id.header_text);
            textView.setText(message);
        }

        @Override
        public void onClick(ListView listView, View itemView) {
        }

        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    /**
     * Non-clickable text row. The layout root itself must be the TextView, since setupView casts
     * convertView directly. The no-argument constructor leaves message null, which shows as empty
     * text.
     */
    public static class FooterMenuItem implements AbsMenuItem {
        private String message;

        public FooterMenuItem(String message) {
            this.message = message;
        }

        public FooterMenuItem() {
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.settings_list_footer_item, null, false);
        }

        @Override
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem absMenuItem) {
            TextView textView = (TextView)convertView;
            textView.setText(message);
        }

        @Override
        public void onClick(ListView listView, View itemView) {
        }

        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    /**
     * Empty spacer row with no state to bind and no clicks.
     */
    public static class MarginMenuItem implements AbsMenuItem {
        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.settings_list_space_item, null, false);
            return view;
        }

        @Override
        public void setupView(ViewGroup parent, View convertView, AbsMenuItem absMenuItem) {
        }

        @Override
        public void onClick(ListView listView, View itemView) {
        }

        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
}
