package collation;

import java.text.Collator;
import java.util.Locale;

/**
 * Shared holder of the collator that builds sort keys; LocaleComparator creates it once and checks
 * that the collator could be made.
 */
public final class SortKeyHelper {
    public static final String label = "SortKeyHelper";

    public static SortKeyHelper instance;

    public final Collator delegate;

    /** A null locale means the default locale. */
    public SortKeyHelper(Locale locale) {
        delegate = Collator.getInstance(locale != null ? locale : Locale.getDefault());
    }
}
