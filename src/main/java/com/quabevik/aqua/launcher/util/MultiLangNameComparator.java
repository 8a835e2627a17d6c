/*
 * Orders label strings for display. Under a Korean default locale it uses plain String.compareTo.
 * Otherwise it compares, with the default Collator, the sort keys produced by the
 * contacts-provider locale helper that matches the SDK level.
 */
package com.quabevik.aqua.launcher.util;

import android.os.Build;

import com.android.providers.contacts.jbmr2.ContactLocaleUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class MultiLangNameComparator implements Comparator<String> {
    private static final String KOREAN_LANGUAGE = Locale.KOREAN.getLanguage().toLowerCase(Locale.ENGLISH);

    Collator collator = Collator.getInstance();
    /**
     * Language is captured once, when the comparator is created, so a later locale change is not
     * seen by an existing instance.
     */
    String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);

    @Override
    public int compare(String lhs, String rhs) {
        String lhsLabel = lhs;
        String rhsLabel = rhs;

        if (language.equals(KOREAN_LANGUAGE)) {
            return lhsLabel.compareTo(rhsLabel);
        }

        return collator.compare(getComparableString(lhsLabel), getComparableString(rhsLabel));
    }

    /**
     * Picks the helper by SDK level, JELLY_BEAN_MR2 and later or earlier. If the helper throws
     * anything, the stack trace is printed and the original string is used as its own key.
     */
    private String getComparableString(String string) {
        String comparable = string;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                comparable = ContactLocaleUtils.getInstance().getSortKey(string, 1);
            } else {
                comparable = com.android.providers.contacts.ics.ContactLocaleUtils.getIntance().getSortKey(string, 1);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return comparable;
    }
}
