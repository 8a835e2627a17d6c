// Stand-in for a vendor Settings app's PreferredSettingsUtils (not a library): the kind of
// preferred application the app asks the vendor's PreferredSettingsActivity to set.
package com.android.settings.applications;

public class PreferredSettingsUtils {

    public enum PreferredApplication {
        PREFERRED_HOME
    }
}
