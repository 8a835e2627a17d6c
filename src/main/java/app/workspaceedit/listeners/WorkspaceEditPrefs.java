/*
 * Declares three boolean preference keys, one each for the restoring dialog confirmation, badge
 * style entry and touch effect entry. Each key reads false until it is set.
 */
package app.workspaceedit.listeners;

import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class WorkspaceEditPrefs extends PrefsHelper {
    public static final BoolKey restoringDialogConfirmed =
        new BoolKey(PrefsKey.IS_CONFIRMED_SHOW_RESTORING_DIALOG, false);
    public static final BoolKey badgeStyleEntered =
        new BoolKey(PrefsKey.IS_ENTERED_BADGE_STYLE, false);

    public static final BoolKey touchEffectEntered =
        new BoolKey(PrefsKey.IS_ENTERED_TOUCH_EFFECT, false);

}
