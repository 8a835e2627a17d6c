/*
 * Holds the fixed table of launcher actions and shows it as a list. Each entry pairs a drawable
 * resource, a string resource and an action string. ITEMS backs this adapter, is walked by
 * LauncherActionAndShortcutAdapter.loadItems, and is searched by the static lookups that map an
 * action string back to its label or icon. Item.createShortcut turns an entry into a ShortcutItem
 * whose intent carries the action plus a command category, so a chosen action can be stored like
 * any other shortcut.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.Arrays;
import java.util.List;

public class LauncherActionsAdapter extends ArrayAdapter<LauncherActionsAdapter.Item> {

    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed,
     * and the adapter built on it must not be asked to add or remove items. List order is display
     * order here and in LauncherActionAndShortcutAdapter. The action strings are all distinct, so
     * each lookup below matches at most one entry.
     */
    public static final List<LauncherActionsAdapter.Item> ITEMS = Arrays.asList(
            new LauncherActionsAdapter.Item(R.drawable.ic_action_default_panel, R.string.action_default_panel,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_DEFAULT_PANEL"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_panel_preview, R.string.action_panel_preview,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_PANEL_PREVIEWS"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_launcher_menu, R.string.action_launcher_menu,
                                                            "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_decoration, R.string.action_decoration,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_DECORATION"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_appdrawer, R.string.action_app_drawer,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_launch_search, R.string.action_launch_search,
                                                            "com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_recent_apps, R.string.action_show_recent_apps,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_RECENT_APPS"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_notification, R.string.action_show_notification,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_launcher_setting, R.string.action_launcher_setting,
                                                            "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_SETTING"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_gesture_settings, R.string.gestures_settings_title,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_GESTURE_SETTINGS"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_help, R.string.help_settings_title,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_imageicon, R.string.action_imageicon,
                                                            "com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_homepackbuzz, R.string.action_homepackbuzz,
                                                            "com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_mypage, R.string.action_show_mypage,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_MYPAGE"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_lock_workspace, R.string.action_lock_screen,
                                                            "com.quabevik.aqua.launcher.home.intent.action.LOCK_WORKSPACE"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_toggle_statusbar, R.string.action_toggle_statusbar,
                                                            "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_STATUSBAR"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_toggle_indicator, R.string.action_toggle_indicator,
                                                            "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_INDICATOR"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_toggle_dockbar, R.string.action_toggle_dockbar,
                                                            "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_DOCKBAR"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_1, R.string.action_show_screen_1,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_1"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_2, R.string.action_show_screen_2,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_2"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_3, R.string.action_show_screen_3,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_3"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_4, R.string.action_show_screen_4,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_4"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_5, R.string.action_show_screen_5,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_5"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_6, R.string.action_show_screen_6,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_6"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_7, R.string.action_show_screen_7,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_7"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_8, R.string.action_show_screen_8,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_8"),
            new LauncherActionsAdapter.Item(R.drawable.ic_action_show_screen_9, R.string.action_show_screen_9,
                                                            "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_9")
            
            );

    /**
     * Layout inflated for every row in getView; its root must be an IconLabelView.
     */
    private int itemLayoutId;

    /**
     * Passes 0 as the ArrayAdapter layout because getView inflates resId itself; the data is the
     * shared static ITEMS list, so every instance shows the same entries.
     */
    public LauncherActionsAdapter(Context context, int resId) {
        super(context, 0, ITEMS);

        this.itemLayoutId = resId;
    }

    /**
     * Scans ITEMS in order and returns the first matching entry's label resource. The comparison
     * calls equals on the stored action, so a null argument matches nothing.
     */
    public static int getLabelResId(String action) {
        for (Item item : ITEMS) {
            if (item.getAction().equals(action)) {
                return item.getLabelResId();
            }
        }
        // 0 means no entry matched; Android never assigns 0 as a resource ID, so callers can test
        // for it.
        return 0;
    }

    /**
     * Same scan as getLabelResId but returns the drawable resource, again 0 when no entry has this
     * action.
     */
    public static int getIconResId(String action) {
        for (Item item : ITEMS) {
            if (item.getAction().equals(action)) {
                return item.getIcon();
            }
        }

        return 0;
    }

    /**
     * Inflates a new row on every call and ignores convertView, then fills it from the entry's
     * icon and label resources.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources res = getContext().getResources();
        Item item = getItem(position);

        // Inflated with parent for layout params but not attached; the list view attaches the
        // returned row.
        IconLabelView view = (IconLabelView) LayoutInflater.from(getContext()).inflate(this.itemLayoutId, parent, false);
        view.applyDefaultIconSize();

        view.setIcon(res.getDrawable(item.getIcon()));
        view.setText(res.getText(item.getLabelResId()));

        return view;
    }

    /**
     * One launcher action: icon and label are resource IDs and action is the intent action string.
     * The fields are set only by the constructor.
     */
    public static class Item {
        int icon;
        int label;
        String action;

        public Item(int icon, int label, String action) {
            this.icon = icon;
            this.label = label;
            this.action = action;
        }

        /**
         * Builds a new ShortcutItem on each call. The title is resolved to a string with the given
         * context's resources at call time, so it is stored in that locale, while the icon keeps a
         * resource reference.
         */
        public ShortcutItem createShortcut(Context context) {
            ShortcutItem s = new ShortcutItem();
            s.setOriginalIcon(new Icon.ResourceIcon(context, icon));
            s.setOriginalTitle(context.getResources().getString(label));

            // The category tags the intent as a launcher command. For example, the first entry
            // yields an intent whose action ends in SHOW_DEFAULT_PANEL and whose category ends in
            // COMMAND.
            s.setOriginalIntent(new Intent(this.action).addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND"));
            return s;
        }

        public String getAction() {
            return action;
        }

        public int getLabelResId() {
            return label;
        }

        public int getIcon() {
            return icon;
        }
    }
}
