// Stand-in for the AOSP contacts provider's ContactLocaleUtils (JB MR2 and later; an app internal,
// not a library). It has only the member the app calls: the sort key is the name itself, so names
// sort by the locale's collator.
package com.android.providers.contacts.jbmr2;

public class ContactLocaleUtils {
    private static final ContactLocaleUtils INSTANCE = new ContactLocaleUtils();

    public static ContactLocaleUtils getInstance() {
        return INSTANCE;
    }

    public String getSortKey(String name, int nameStyle) {
        return name;
    }
}
