/*
 * Backs the launcher's widget picker list. refresh groups every installed widget provider by
 * package into MultiAppWidgetItem entries, puts one built-in clock widget first as a
 * BuiltinAppWidgetItem when one is found, and hands the sorted entries to the ordered list base
 * adapter. getView draws a package row either as one widget with its size in cells and a preview,
 * or as a group with the app's label, icon and provider count. Previews are kept in a static map
 * keyed by provider component text; that map is shared by every adapter instance and pruned on
 * each refresh.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.AbsBuzzAppWidgetProviderInfo;
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import app.addeditview.support.ListEntry;

import app.cache.LocaleComparator;
import jp.co.weltalin.cybevio.data.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DrawerWidgetListAdapter extends OrderedListAdapter<DrawerWidgetListAdapter.AppWidgetListEntry> {
    /**
     * Preview drawables keyed by String.valueOf of a provider ComponentName; refresh clears this
     * map and then replaces it with a pruned copy, so anything still holding the old reference
     * sees an empty map.
     */
    public static HashMap<String, Drawable> previewCache;
    /**
     * Substrings matched against package names; a provider whose package contains any of them is
     * left out of the list.
     */
    public static Set<String> blockedPackages = new HashSet();
    /**
     * Side length in pixels for scaled previews, computed by the first adapter constructed and
     * then shared; -1 means not yet computed.
     */
    public static int previewSize = -1;
    public Context context;
    /**
     * Taken from the application singleton when the adapter is created.
     */
    public LauncherAppWidgetManager widgetRepository = LauncherApplication.getInstance2().getAppWidgetManager();
    public boolean previewEnabled = true;
    /**
     * True until the first refresh, and again when a caller asks for a reload.
     */
    public boolean needsReload = true;

    /**
     * The read interface used by rows and comparators; a position argument indexes a provider
     * within one list entry.
     */
    public interface AppWidgetSource {
        int getCount();

        Drawable getPreview(int i);

        Drawable getAppIcon();

        String getAppLabel();

        int getMinHeight(int i);

        int getMinWidth(int i);

        ComponentName getProvider(int i);

        String getSortLabel();

        String getWidgetLabel(int i);

        boolean hasMultipleProviders();
    }

    /**
     * A list entry that is also a small adapter over its own providers, so one entry can list the
     * widgets it groups.
     */
    public abstract class AppWidgetListEntry extends BaseAdapter implements AppWidgetSource {
        public abstract LauncherAppWidgetProviderInfo getProviderInfo(int i);

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public abstract ComponentName getProvider(int position);

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public abstract Drawable getPreview(int position);

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public abstract String getAppLabel();

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public abstract boolean hasMultipleProviders();

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public abstract String getSortLabel();

        @Override // android.widget.Adapter
        public abstract int getCount();
    }

    /**
     * Wraps one built-in provider. Every position argument is ignored, and as an adapter it
     * reports zero rows and no views.
     */
    public class BuiltinAppWidgetItem extends AppWidgetListEntry {
        public final AbsBuzzAppWidgetProviderInfo buzzInfo;
        public final Context context;
        public final LauncherAppWidgetProviderInfo info;

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public boolean hasMultipleProviders() {
            return false;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return 0;
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return 0;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        public BuiltinAppWidgetItem(Context context, LauncherAppWidgetProviderInfo info) {
            super();
            this.context = context;
            this.info = info;
            // Each query below goes through this built-in info and the stored context.
            this.buzzInfo = info.getBuzzAppWidgetProviderInfo();
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public int getMinHeight(int position) {
            return this.buzzInfo.getMinHeight(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public int getMinWidth(int position) {
            return this.buzzInfo.getMinWidth(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public ComponentName getProvider(int position) {
            return this.buzzInfo.getProviderName(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public Drawable getPreview(int position) {
            return this.buzzInfo.getPreviewDrawable(this.context);
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getWidgetLabel(int position) {
            return this.buzzInfo.getWidgetLabel(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getAppLabel() {
            return this.buzzInfo.getAppLabel(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public Drawable getAppIcon() {
            return this.buzzInfo.getAppDrawable(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getSortLabel() {
            return this.buzzInfo.getComparableLabel(this.context);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetListEntry
        public LauncherAppWidgetProviderInfo getProviderInfo(int position) {
            // Returns the built-in info rather than the wrapper passed to the constructor.
            return this.buzzInfo;
        }
    }

    /**
     * All providers from one package; refresh appends them in label order, so position 0 is the
     * alphabetically first widget.
     */
    public class MultiAppWidgetItem extends AppWidgetListEntry {
        public List<AppWidgetProviderInfo> providers = new ArrayList();

        public MultiAppWidgetItem(AppWidgetProviderInfo providerInfo) {
            super();
            // An entry starts with one provider and refresh only appends, so get(0) in the label
            // and icon lookups has an element.
            this.providers.add(providerInfo);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public int getMinWidth(int position) {
            return this.providers.get(position).minWidth;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public ComponentName getProvider(int position) {
            // getView uses this as the preview cache key.
            return this.providers.get(position).provider;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public Drawable getPreview(int position) {
            AppWidgetProviderInfo info = this.providers.get(position);
            boolean useAppIcon = false;
            Drawable drawable = null;
            try {
                // Falls back to the app icon when the widget has no preview image
                int previewImage = info.previewImage;
                // A previewImage of 0 means the provider has no preview resource, so its icon id
                // is loaded instead.
                if (previewImage == 0) {
                    previewImage = info.icon;
                    useAppIcon = true;
                }
                // Resources come from the provider's package; any failure, such as a missing
                // package or resource, is swallowed and leaves drawable null.
                drawable = DrawerWidgetListAdapter.this.context.getPackageManager().getResourcesForApplication(info.provider.getPackageName()).getDrawable(previewImage);
            } catch (Exception e) {
            }
            if (drawable != null && !useAppIcon) {
                // Only real previews are scaled, to previewSize pixels on each side; icons keep
                // their own size.
                drawable = ScaledBitmapDrawable.fromDrawable(drawable, DrawerWidgetListAdapter.previewSize, DrawerWidgetListAdapter.previewSize);
            }
            return drawable;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.providers.get(position);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getWidgetLabel(int position) {
            return this.providers.get(position).label;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getAppLabel() {
            // The app label is read for the first provider's package; if the lookup fails, that
            // provider's widget label stands in.
            AppWidgetProviderInfo providerInfo = this.providers.get(0);
            try {
                PackageManager pm = DrawerWidgetListAdapter.this.context.getPackageManager();
                return pm.getApplicationInfo(providerInfo.provider.getPackageName(), 0).loadLabel(pm).toString();
            } catch (Exception e) {
                return providerInfo.label;
            }
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public Drawable getAppIcon() {
            AppWidgetProviderInfo providerInfo = this.providers.get(0);
            try {
                PackageManager pm = DrawerWidgetListAdapter.this.context.getPackageManager();
                return pm.getApplicationInfo(providerInfo.provider.getPackageName(), 0).loadIcon(pm);
            } catch (Exception e) {
                // No icon when the package lookup fails, so the row shows an empty image.
                return null;
            }
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public boolean hasMultipleProviders() {
            // True for any count other than one; for example two providers give true and the row
            // shows +2.
            return this.providers.size() != 1;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public String getSortLabel() {
            // Groups sort by app label and single widgets by their own widget label.
            return hasMultipleProviders() ? getAppLabel() : getWidgetLabel(0);
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetSource
        public int getMinHeight(int position) {
            return this.providers.get(position).minHeight;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.providers.size();
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        /**
         * Draws one provider of this group with the same row layout as a single-widget row,
         * starting a preview load on every bind without checking the cache first.
         */
        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DrawerWidgetListAdapter.this.context).inflate(R.layout.appwidgets_item, parent, false);
            }
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            labelView.setText(this.providers.get(position).label);
            TextView labelView2 = (TextView) convertView.findViewById(R.id.span);
            // Size text is width then height in cells, joined by x.
            labelView2.setText(DataUtils.toCellCount(this.providers.get(position).minWidth) + "x" + DataUtils.toCellCount(this.providers.get(position).minHeight));
            ImageView imageView = (ImageView) convertView.findViewById(R.id.preview);
            new PreviewImageLoader(this, position, imageView, DrawerWidgetListAdapter.previewCache).executes();
            // Tagged with the raw provider info rather than with the entry.
            convertView.setTag(this.providers.get(position));
            return convertView;
        }

        @Override // com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter.AppWidgetListEntry
        public LauncherAppWidgetProviderInfo getProviderInfo(int position) {
            // A new wrapper is made on each call.
            return new GeneralAppWidgetProviderInfo(this.providers.get(position));
        }
    }

    static {
        // Sets up the static block list and the initial empty preview map once, when the class
        // loads.
        blockedPackages.add("com.huawei");
        previewCache = new HashMap<>();
    }

    /**
     * Sorts raw provider infos by label with LocaleComparator; refresh uses it before grouping.
     */
    public static class AppWidgetLabelComparator implements Comparator {
        public LocaleComparator labelCollator;

        public AppWidgetLabelComparator() {
            this.labelCollator = new LocaleComparator();
        }

        @Override // java.util.Comparator
        public int compare(Object arg0, Object arg1) {
            AppWidgetProviderInfo p0 = (AppWidgetProviderInfo) arg0;
            AppWidgetProviderInfo p1 = (AppWidgetProviderInfo) arg1;
            return this.labelCollator.compare(p0.label, p1.label);
        }
    }

    /**
     * Sorts list entries by getSortLabel with LocaleComparator.
     */
    public static class AppWidgetItemComparator implements Comparator {
        public LocaleComparator labelCollator;

        public AppWidgetItemComparator() {
            this.labelCollator = new LocaleComparator();
        }

        @Override // java.util.Comparator
        public int compare(Object arg0, Object arg1) {
            AppWidgetSource p0 = (AppWidgetSource) arg0;
            AppWidgetSource p1 = (AppWidgetSource) arg1;
            return this.labelCollator.compare(p0.getSortLabel(), p1.getSortLabel());
        }
    }

    public DrawerWidgetListAdapter(Context context) {
        this.context = context;
        // Computed only for the first adapter, so later adapters reuse its size even if the
        // display has changed.
        if (previewSize < 0) {
            // Previews are scaled to half of the shorter screen side
            WindowManager wm = (WindowManager) context.getSystemService("window");
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Example: a 1080x1920 display gives a minimum of 1080, halved to 540 pixels.
            previewSize = Math.min(size.x, size.y) / 2;
        }
    }

    /**
     * Rebuilds the list when a reload is pending or force is set: the installed providers grouped
     * by package (packages on external storage or matching blockedPackages are left out), groups
     * in label order, the built-in clock widget first. Previews of groups no longer listed leave
     * the cache.
     */
    public synchronized void refresh(boolean force) {
        // Synchronized, so two refreshes never interleave on this adapter.
        if (!needsReload && !force)
            return;
        // Sorting acts on this copy, not on the list the manager returned.
        List<AppWidgetProviderInfo> providers = new ArrayList<AppWidgetProviderInfo>(widgetRepository.getInstalledProviders());
        // Sorting before grouping makes each group's providers, and the first-seen order of
        // packages, follow widget labels.
        Collections.sort(providers, new AppWidgetLabelComparator());
        // The last built-in provider whose class name contains "clock" is listed first.
        LauncherAppWidgetProviderInfo clockInfo = null;
        for (LauncherAppWidgetProviderInfo info : BuzzHomeAppWidgetManager.getInstance(context).providers) {
            // Lower-cased in Locale.US so names with Clock or CLOCK in any case also match.
            if (info.getBuzzAppWidgetProviderInfo().getProviderName(context).getClassName().toLowerCase(Locale.US).contains("clock"))
                clockInfo = info;
        }
        LinkedHashMap<String, AppWidgetListEntry> groups = new LinkedHashMap<String, AppWidgetListEntry>();
        for (AppWidgetProviderInfo info : providers) {
            String packageName = info.provider.getPackageName();
            // Excluded if the package is on external storage or contains any block-list substring;
            // for example a package named com.huawei.widgets is skipped.
            boolean excluded = LauncherUtils.isApplicationInstalledOnExternalStorage(context.getPackageManager(), packageName);
            for (String keyword : blockedPackages)
                excluded |= packageName.contains(keyword);
            if (excluded)
                continue;
            // Only MultiAppWidgetItem values are put into groups, so the cast holds.
            if (groups.containsKey(packageName))
                ((MultiAppWidgetItem) groups.get(packageName)).providers.add(info);
            else
                groups.put(packageName, new MultiAppWidgetItem(info));
        }
        List<AppWidgetListEntry> groupList = new ArrayList<AppWidgetListEntry>(groups.values());
        // Groups are re-sorted by sort label, so a multi-provider package is placed by its app
        // label rather than by its first widget.
        Collections.sort(groupList, new AppWidgetItemComparator());
        // Only previews whose key is still the first provider of a listed group survive the
        // refresh; others are dropped.
        HashMap<String, Drawable> previews = new HashMap<String, Drawable>();
        List<ListEntry<AppWidgetListEntry>> entries = new ArrayList<ListEntry<AppWidgetListEntry>>();
        // The clock row goes in before the sorted groups, so when found it is always the first
        // entry.
        if (clockInfo != null) {
            AppWidgetListEntry clockItem = new BuiltinAppWidgetItem(context, clockInfo);
            entries.add(new ListEntry<AppWidgetListEntry>(clockItem.getSortLabel(), clockItem));
        }
        for (AppWidgetListEntry group : groupList) {
            entries.add(new ListEntry<AppWidgetListEntry>(group.getSortLabel(), group));
            // String.valueOf keeps the key in the same form that getView looks up.
            String key = String.valueOf(group.getProvider(0));
            Drawable drawable = previewCache.get(key);
            if (drawable != null)
                previews.put(key, drawable);
        }
        previewCache.clear();
        previewCache = previews;
        setItems(entries);
        notifyDataSetChanged();
        // Cleared only after the new items are in place; if anything above throws, the next call
        // refreshes again.
        needsReload = false;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The id is the hash code of the entry object; neither entry type overrides hashCode, so
        // the id is identity based and changes when refresh builds new entries.
        return getItem(position).value.hashCode();
    }

    @Override // com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter, android.widget.Adapter
    public View getView(int position, View convertView, final ViewGroup parent) {
        final AppWidgetSource info = getItem(position).value;
        // Built-in rows use their own layout and get no label, size or image set here.
        if (info instanceof BuiltinAppWidgetItem) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.appwidgets_item_builtin, parent, false);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.appwidgets_item, parent, false);
            }
            if (info.hasMultipleProviders()) {
                // The background shows whether the row stands for a group or a single widget.
                convertView.setBackgroundResource(R.drawable.bg_selector_appwidget_multi_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_selector_appwidget_single_item);
            }
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            TextView labelView2 = (TextView) convertView.findViewById(R.id.span);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.preview);
            // Cleared first so a recycled row never keeps the previous row's image while a new one
            // loads.
            imageView.setImageDrawable(null);
            if (info.hasMultipleProviders()) {
                labelView.setText(info.getAppLabel());
                // For a group the second text shows the provider count, for example +3.
                labelView2.setText("+" + String.valueOf(info.getCount()));
                imageView.setImageDrawable(info.getAppIcon());
            } else {
                // Single widgets show their size in cells from the first provider's minimum width
                // and height, plus that provider's own label.
                labelView2.setText(DataUtils.toCellCount(info.getMinWidth(0)) + "x" + DataUtils.toCellCount(info.getMinHeight(0)));
                labelView.setText(info.getWidgetLabel(0));
                Drawable drawable = previewCache.get(String.valueOf(info.getProvider(0)));
                // On a cache miss a loader is started for provider 0 with the shared map.
                if (drawable == null) {
                    new PreviewImageLoader(info, 0, imageView, previewCache).executes();
                } else {
                    imageView.setImageDrawable(drawable);
                    // A cached preview is faded in from transparent to opaque.
                    View.ALPHA.set(imageView, 0.0f);
                    imageView.animate().alpha(1.0f).start();
                }
            }
        }
        // Every row, built-in or not, is tagged with its entry.
        convertView.setTag(info);
        return convertView;
    }
}
