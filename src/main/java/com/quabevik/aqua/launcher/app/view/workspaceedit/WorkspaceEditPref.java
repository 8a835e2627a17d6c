/*
 * Boolean preference keys, all defaulting to false, record whether the restoring and display
 * dialogs were confirmed and whether badge style and touch effect were entered.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import com.quabevik.common.util.PrefsHelper;

public class WorkspaceEditPref extends PrefsHelper {

    public static final BoolKey IS_CONFIRMED_SHOW_RESTORING_DIALOG = new BoolKey("is_confirmed_show_restoring_dialog", false);
    public static final BoolKey IS_CONFIRMED_SHOW_DISPLAY_DIALOG = new BoolKey("is_confirmed_show_display_dialog", false);
    public static final BoolKey IS_ENTERED_BADGE_STYLE = new BoolKey("is_entered_badge_style", false);
    public static final BoolKey IS_ENTERED_TOUCH_EFFECT = new BoolKey("is_entered_touch_effect", false);

}
