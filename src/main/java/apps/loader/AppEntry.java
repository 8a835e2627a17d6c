/*
 * Wraps an app that is either backed by application data or described by its own kind, title,
 * component and icon fields. The getters prefer the application data when it is present.
 * mergeRecentFirst moves data-backed entries from one list into another, dropping duplicates by
 * component and sorting with AppEntryComparator. Entries convert into ShortcutItems, with fake
 * item data standing in when there is no application data.
 */
package apps.loader;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.DefaultIconStyle;
import com.quabevik.aqua.launcher.view.PackageIconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AppEntry implements ShortcutItem.ShortcutConvertable {
    public String kind;
    public String title;
    public String label;

    public ComponentName componentName;
    public ApplicationData applicationData;

    public Drawable icon;

    // Moves entries backed by application data from source to the front of target,
    // dropping target entries with the same component, then sorts target.
    public static void mergeRecentFirst(List<AppEntry> target, List<AppEntry> source, String kind) {
        // A null list makes the merge a no-op, and neither list is changed.
        if(target == null || source == null) return;

        List<AppEntry> recentItems = new ArrayList<>();
        // The index steps back after each removal so the element that shifted into slot i is not
        // skipped.
        for(int i=0;i<source.size();i++) {
            AppEntry entry = source.get(i);
            if(entry.hasApplicationData()) {
                recentItems.add(entry);
                source.remove(i);
                i--;
            }
        }

        // Target entries whose component matches any moved entry are removed, so each component
        // appears once after the insert below.
        for(int i=0;i<target.size();i++) {
            AppEntry entry = target.get(i);
            for(AppEntry r : recentItems) {
                if(r.getComponentName().equals(entry.getComponentName())) {
                    target.remove(i);
                    i--;
                    break;
                }
            }
        }

        // Collections.sort is stable, so moved entries that compare equal to older ones stay ahead
        // of them.
        target.addAll(0, recentItems);
        Collections.sort(target, new AppEntryComparator(kind));
    }

    public String getKind() {
        if(hasApplicationData())
            return applicationData.getAppKind();
        return this.kind;
    }

    public ComponentName getComponentName() {
        if(hasApplicationData())
            return applicationData.getComponentName();
        return this.componentName;
    }

    @Override
    public ShortcutItem convertToShortcut() {
        ShortcutItem shortcutItem = new ShortcutItem();
        if(this.applicationData != null) {
            shortcutItem.setApplicationData(applicationData);
        }
        else {
            // In this branch applicationData is null, so the icon comes from the icon field and a
            // DefaultIconStyle for the package is created and cached there when that field is
            // empty.
            FakeItemData fitem = new FakeItemData();

            Drawable d = hasApplicationData() ? applicationData.getIcon() : icon == null ? (icon = new DefaultIconStyle(getComponentName().getPackageName())) : icon;
            if(d instanceof PackageIconDrawable) {
                PackageIconDrawable piconD = (PackageIconDrawable)d;
                Objects.requireNonNull(piconD);
            }

            fitem.setIcon(null);
            fitem.setAppComponentName(getComponentName());
            shortcutItem.setFakeData(fitem);
            shortcutItem.setOriginalTitle(hasApplicationData() ? applicationData.getTitle() : title);
        }
        return shortcutItem;
    }

    public boolean hasApplicationData() {
        return applicationData != null;
    }
}
