/*
 * Holds the fixed table of built-in launcher commands, each pairing an action string with an icon
 * resource id and a title string resource id. The static lookups scan that table for an action
 * string and return one of its ids. An entry can also turn itself into a ShortcutItem whose intent
 * carries its action. ShortcutChooserAdapter walks the same table to offer these commands as
 * choices, so the table order is the order in which they are added there.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter of predefined action entries
 *
 */

public class ActionResolver extends ArrayAdapter<ActionResolver.ActionEntry> {

    /**
     * Scans ACTIONS in order, comparing each entry's action with equals, and the first match wins;
     * a null argument matches nothing. For example, the SHOW_SCREEN_3 action string returns the id
     * of ic_action_show_screen_3.
     */
    public static int getIconRes(String action) {
        for(ActionEntry entry : ACTIONS) {
            if(entry.action.equals(action)) {
                return entry.iconRes;
            }
        }
        // A result of 0 means no match, and Android never assigns 0 as a resource id, so callers
        // must test for it before loading an icon.
        return 0;
    }

    /**
     * Uses the same scan as getIconRes but returns the title string id, again 0 when the action is
     * unknown.
     */
    public static int getTitleRes(String action) {
        for(ActionEntry entry : ACTIONS) {
            if(entry.action.equals(action)) {
                return entry.titleRes;
            }
        }
        return 0;
    }

    protected ActionResolver() {
        super(null, 0);
    }

    /**
     * One row of the table; its fields are public and mutable, so a change to an entry in ACTIONS
     * is seen by every later lookup.
     */
    public static class ActionEntry {
        public int iconRes;
        public int titleRes;
        public String action;

        public ActionEntry(int iconResId, int titleResId, String action) {
            super();
            this.iconRes = iconResId;
            this.titleRes = titleResId;
            this.action = action;
        }

        /**
         * Builds a new ShortcutItem on each call. The icon stays a resource reference, while the
         * title is resolved to text now, in the context's current configuration, so a later locale
         * change does not update it. An invalid titleRes makes getString throw.
         */
        public ShortcutItem toShortcutItem(Context context) {

            ShortcutItem shortcutItem = new ShortcutItem();

            shortcutItem.setOriginalIcon(new Icon.ResourceIcon(context, iconRes));
            shortcutItem.setOriginalTitle(context.getResources().getString(titleRes));

            // Every shortcut built here gets the same COMMAND category, so items made from
            // different entries differ only in their action string.
            shortcutItem.setOriginalIntent(new Intent(action)
                    .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND"));
            return shortcutItem;
        }
    }

    /**
     * Arrays.asList makes this list fixed-size: entries can be replaced with set, but add or
     * remove throws UnsupportedOperationException. Lookups are linear over its 26 entries.
     */
    public final static List<ActionEntry> ACTIONS = Arrays.asList(
            new ActionEntry(R.drawable.ic_action_default_panel, R.string.action_default_panel, "com.quabevik.aqua.launcher.home.intent.action.SHOW_DEFAULT_PANEL"),
            new ActionEntry(R.drawable.ic_action_panel_preview, R.string.action_panel_preview, "com.quabevik.aqua.launcher.home.intent.action.SHOW_PANEL_PREVIEWS"),
            new ActionEntry(R.drawable.ic_action_launcher_menu, R.string.action_launcher_menu, "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU"),
            new ActionEntry(R.drawable.ic_action_decoration, R.string.action_decoration, "com.quabevik.aqua.launcher.home.intent.action.SHOW_DECORATION"),
            new ActionEntry(R.drawable.ic_action_appdrawer, R.string.action_app_drawer, "com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER"),
            new ActionEntry(R.drawable.ic_action_launch_search, R.string.action_launch_search, "com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH"),
            new ActionEntry(R.drawable.ic_action_show_notification, R.string.action_show_notification, "com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS"),
            new ActionEntry(R.drawable.ic_action_launcher_setting, R.string.action_launcher_setting, "com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_SETTING"),
            new ActionEntry(R.drawable.ic_action_gesture_settings, R.string.gestures_settings_title, "com.quabevik.aqua.launcher.home.intent.action.SHOW_GESTURE_SETTINGS"),
            new ActionEntry(R.drawable.ic_action_show_help, R.string.help_settings_title, "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP"),
            new ActionEntry(R.drawable.ic_action_imageicon, R.string.action_imageicon, "com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION"),

            new ActionEntry(R.drawable.ic_action_homepackbuzz, R.string.action_homepackbuzz, "com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ"),
            new ActionEntry(R.drawable.ic_action_show_mypage, R.string.action_show_mypage, "com.quabevik.aqua.launcher.home.intent.action.SHOW_MYPAGE"),

            new ActionEntry(R.drawable.ic_action_lock_workspace, R.string.action_lock_screen, "com.quabevik.aqua.launcher.home.intent.action.LOCK_WORKSPACE"),
            new ActionEntry(R.drawable.ic_action_toggle_statusbar, R.string.action_toggle_statusbar, "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_STATUSBAR"),
            new ActionEntry(R.drawable.ic_action_toggle_indicator, R.string.action_toggle_indicator, "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_INDICATOR"),
            new ActionEntry(R.drawable.ic_action_toggle_dockbar, R.string.action_toggle_dockbar, "com.quabevik.aqua.launcher.home.intent.action.TOGGLE_DOCKBAR"),

            new ActionEntry(R.drawable.ic_action_show_screen_1, R.string.action_show_screen_1, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_1"),
            new ActionEntry(R.drawable.ic_action_show_screen_2, R.string.action_show_screen_2, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_2"),
            new ActionEntry(R.drawable.ic_action_show_screen_3, R.string.action_show_screen_3, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_3"),
            new ActionEntry(R.drawable.ic_action_show_screen_4, R.string.action_show_screen_4, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_4"),
            new ActionEntry(R.drawable.ic_action_show_screen_5, R.string.action_show_screen_5, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_5"),
            new ActionEntry(R.drawable.ic_action_show_screen_6, R.string.action_show_screen_6, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_6"),
            new ActionEntry(R.drawable.ic_action_show_screen_7, R.string.action_show_screen_7, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_7"),
            new ActionEntry(R.drawable.ic_action_show_screen_8, R.string.action_show_screen_8, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_8"),
            new ActionEntry(R.drawable.ic_action_show_screen_9, R.string.action_show_screen_9, "com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_9")
    );
}
