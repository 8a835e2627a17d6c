package prefs;

import com.quabevik.common.util.PrefsHelper;

/** Coachmark flags of the icon chooser. */
public class CoachmarkPrefs extends PrefsHelper {
    /** True until the icon chooser's tab coachmark has been shown once. */
    public static final PrefsHelper.BoolKey coachmarkShown = new PrefsHelper.BoolKey("itemicon_tab_coachmark_pending", Boolean.TRUE);
}
