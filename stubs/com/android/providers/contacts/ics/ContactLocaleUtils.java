// Stand-in for the AOSP contacts provider's ContactLocaleUtils (ICS; an app internal, not a
// library), including its misspelt getIntance. The sort key is the name itself.
package com.android.providers.contacts.ics;

public class ContactLocaleUtils {
    private static final ContactLocaleUtils INSTANCE = new ContactLocaleUtils();

    public static ContactLocaleUtils getIntance() {
        return INSTANCE;
    }

    public String getSortKey(String name, int nameStyle) {
        return name;
    }
}
