/*
 * Declares the contract for a home-screen menu. String keys name its buttons, getButtonByKey
 * returns a button's view for one of those keys, and a single listener receives menu button
 * clicks. The nested Callback lets the menu ask its host to turn workspace blurring on or off,
 * with a separate request for the forcible variant.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

public interface HomeMenu {


    /**
     * Each key is a distinct string, used as the argument to getButtonByKey to find a button's
     * view.
     */
    public static final String KEY_BUTTON_ADD_SCREEN = "add_screen";
    public static final String KEY_BUTTON_WALLPAPER = "wallpaper";
    public static final String KEY_BUTTON_APP_DRAWER = "app_drawer";
    public static final String KEY_BUTTON_ADD_APPNWIDGET = "add_app_widget";

    public static final String KEY_BUTTON_HELP = "help";
    public static final String KEY_BUTTON_HOMESCREEN_PREFERENCE = "homescreen_preference";
    public static final String KEY_BUTTON_SYSTEM_PREFERENCE = "system_preference";
    public static final String KEY_BUTTON_BUZZ_PREFERENCE = "buzz_preference";
    public static final String KEY_BUTTON_BADGE_STYLE = "badge_style";
    public static final String KEY_BUTTON_TOUCH_EFFECT = "touch_effect";
    public static final String KEY_BUTTON_HOMESCREEN_TRANSITION = "homescreen_transition";
    public static final String KEY_BUTTON_HOMEPACKBUZZ = "homepackbuzz";

    public static final String KEY_BUTTON_BACKUP = "backup";
    public static final String KEY_BUTTON_UPLOAD = "upload";
    /**
     * The last keys drop the BUTTON part of the name but are looked up the same way.
     */
    public static final String KEY_SEARCH = "search";
    public static final String KEY_DOWNLOADED_FENREVIO = "downloaded_fenrevio";
    public static final String KEY_OPTIMIZE_MEMORY = "optimze_memory";

    public interface Callback {
        public void requestEnableBlurWorkspace(boolean enable);
        public void requestEnableBlurWorkspaceForcirbly(boolean enable);
    }

    void setInitalState();
    View getButtonByKey(String key);
    void setOnMenuButtonClickListener(View.OnClickListener listener);




}
