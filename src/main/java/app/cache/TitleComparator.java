/*
 * Orders launcher items by title. Titles are read from application, folder and shortcut items, and
 * any other type counts as untitled. Untitled items sort after titled ones, and two titles are
 * compared with LocaleComparator.
 */
package app.cache;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Comparator;

public class TitleComparator implements Comparator<AbsItem> {
    public LocaleComparator collator = new LocaleComparator();

    @Override
    public int compare(AbsItem lhs, AbsItem rhs) {
        CharSequence labelLhs = null;
        CharSequence labelRhs = null;
        if (lhs instanceof ApplicationItem)
            labelLhs = ((ApplicationItem)lhs).getTitle();
        else if (lhs instanceof Folder)
            labelLhs = ((Folder)lhs).getTitle();
        else if (lhs instanceof ShortcutItem)
            labelLhs = ((ShortcutItem)lhs).getTitle();

        if (rhs instanceof ApplicationItem)
            labelRhs = ((ApplicationItem)rhs).getTitle();
        else if (rhs instanceof Folder)
            labelRhs = ((Folder)rhs).getTitle();
        else if (rhs instanceof ShortcutItem)
            labelRhs = ((ShortcutItem)rhs).getTitle();

        // Two untitled items compare equal; a null title sorts last, so (null, "Mail") returns 1
        // and ("Mail", null) returns -1.
        if (labelLhs ==null && labelRhs == null) {
            return 0;
        }
        else if (labelLhs == null && labelRhs != null) {
            return 1;
        }
        else if (labelLhs != null && labelRhs == null) {
            return -1;
        }
        else {
            // Both titles are cast to String, so a title of any other CharSequence type makes this
            // cast throw.
            return collator.compare((String)labelLhs, (String)labelRhs);
        }
    }

}
