/*
 * Orders strings for display. Under a Korean default language it uses plain String.compareTo;
 * otherwise it uses a Collator for the default locale. Both the language and the collator are
 * captured at construction, so a later locale change needs a new comparator.
 */
package app.cache;

import collation.SortKeyHelper;
import logging.ErrorLogger;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class LocaleComparator implements Comparator<String>
{
    public static final String KOREAN_LANGUAGE = Locale.KOREAN.getLanguage().toLowerCase(Locale.ENGLISH);

    public Collator collator;
    public String language;
    public boolean collatorUnavailable = false;

    public LocaleComparator()
    {
        collator = Collator.getInstance();
        language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public int compare(String o1, String o2)
    {
        if (language.equals(KOREAN_LANGUAGE))
            return o1.compareTo(o2);
        // prepareKey returns its argument unchanged on every path, so this compares the raw
        // strings with the collator.
        return collator.compare(prepareKey(o1), prepareKey(o2));
    }

    public final String prepareKey(String str)
    {
        // Once the helper setup has failed, this flag stops every later call from retrying it and
        // logging again.
        if (!collatorUnavailable)
        {
            try
            {
                String label = SortKeyHelper.label;
                SortKeyHelper helper;
                // Lazily create the shared helper instance
                synchronized (SortKeyHelper.class)
                {
                    if (SortKeyHelper.instance == null)
                        SortKeyHelper.instance = new SortKeyHelper(null);
                    helper = SortKeyHelper.instance;
                }
                Objects.requireNonNull(helper.delegate);
            }
            catch(Throwable e)
            {
                ErrorLogger.report(e);
                collatorUnavailable = true;
            }
        }
        return str;
    }

}
