/*
 * Plays a haptic click on a toggled compound button and ignores the new checked state; since it
 * keeps no state, one shared INSTANCE serves every button.
 */
package app.quatalio;

import android.widget.CompoundButton;

import app.ads.AppUtils2;

import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;

public final class ButtonStateListener implements CompoundButton.OnCheckedChangeListener {
    public static final ButtonStateListener INSTANCE = new ButtonStateListener();

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int defaultValue = AppPreferenceListActivity.DEFAULT_VALUE;
        AppUtils2.hapticClick(button);
    }
}
