/*
 * Builds the list of app widgets a user can pick from: the system's installed widget providers
 * plus a built-in clock and battery pair. refreshIfNeeded groups the providers by package, drops
 * packages installed on external storage, sorts the groups by label and passes them to the search
 * adapter base through initData; getView then draws each row. Preview images are decoded off the
 * UI thread by PreviewImageLoaderTask and kept in a static cache. That cache is shared by every
 * instance, keyed by the provider component's string form and guarded by locking on the class. A
 * package with several providers is itself a BaseAdapter, so one entry can also drive a nested
 * list of its widgets.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.appwidget.AbsBuzzAppWidgetProviderInfo;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager;
import com.quabevik.aqua.launcher.app.view.addeditview.AddAppSearchAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.SearchItem;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.MultiLangNameComparator;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppWidgetsAdapter extends AddAppSearchAdapter<AppWidgetsAdapter.WidgetAdapterItem> {
    
    /**
     * Static, so decoded thumbnails outlive any one adapter instance. Every read and write locks
     * on AppWidgetsAdapter.class because loader tasks write from the decoding executor while
     * getView reads on the UI thread.
     */
    private static HashMap<String, Drawable> appWidgetThumbnails = new HashMap<String, Drawable>();
    /**
     * Edge length in pixels that preview images are scaled to fit, measured once per process by
     * the first constructor; -1 means not yet measured.
     */
    private static int drawableMaxSize = -1;

    private LauncherAppWidgetManager appWidgetManager;
    private Context context;
    /**
     * Set on construction and by markRefresh, and cleared at the end of refreshIfNeeded, so the
     * provider list is rebuilt only when requested or forced.
     */
    private boolean needToUpdate;
    /**
     * Once clear sets this, loader tasks that have not yet started decoding cancel themselves;
     * nothing resets it, so this instance stops loading previews for good.
     */
    private boolean isCleared = false;
    
    public AppWidgetsAdapter(Context context) {
        this.context = context;
        appWidgetManager = LauncherApplication.getInstance().getAppWidgetManager();
        
        if(drawableMaxSize<0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point displaySize = new Point();
            wm.getDefaultDisplay().getSize(displaySize);
            // Half the shorter display side, e.g. 1080x1920 gives 540, so a preview fits in
            // 540x540 in either orientation.
            drawableMaxSize = Math.min(displaySize.x, displaySize.y) / 2;
        }
        
        needToUpdate = true;
    }
    
    /**
     * Only stops future preview loading; the listed entries and the cached thumbnails remain.
     */
    public void clear() {
        isCleared = true;
    }
    
    @Override
    public long getItemId(int position) {
        // Uses the item object's hashCode, so the id follows the object rather than its row;
        // entries rebuilt by refreshIfNeeded are new objects.
        return getItem(position).getItem().hashCode();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItem<WidgetAdapterItem> searchItem = getItem(position);
        AppWidgetAdaptable item = searchItem.getItem();
        
        // Built-in entries use their own layout and fixed artwork, chosen only by whether the
        // provider class name contains "clock"; any other built-in is drawn as battery.
        if(item instanceof BuzzHomeWidgetItem) {
            if(convertView==null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.appwidgets_item_builtin, parent, false);
            }
            
            ComponentName provider = item.getProviderName(0);
            // Locale.US keeps the lower-casing, and so the match, independent of the device
            // language.
            String className = provider.getClassName().toLowerCase(Locale.US);
            boolean isClock = className.contains("clock");
            
            ImageView previewImageView = (ImageView) convertView.findViewById(R.id.preview);
            TextView buttonText = (TextView) convertView.findViewById(R.id.widget_item_button_text);
            if(isClock) {
                convertView.setBackgroundResource(R.drawable.bg_buzzhomewidget_clock);
                previewImageView.setImageResource(R.drawable.ic_buzzhomewidget_clock);
                buttonText.setText(R.string.widget_item_simple_name_clock);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_buzzhomewidget_battery);
                previewImageView.setImageResource(R.drawable.ic_buzzhomewidget_battery);
                buttonText.setText(R.string.widget_item_simple_name_battery);
            }
            
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            labelView.setText(item.getWidgetLabel(0));
        } else {
            if(convertView==null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.appwidgets_item, parent, false);
            }
            
            // The background tells whether the row is a group of widgets from one app or a single
            // widget.
            if(item.isPackage()) {
                convertView.setBackgroundResource(R.drawable.bg_selector_appwidget_multi_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_selector_appwidget_single_item);
            }
            
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            TextView spanTextView = (TextView) convertView.findViewById(R.id.span);
            ImageView previewImageView = (ImageView) convertView.findViewById(R.id.preview);
            
            // Clearing the image and tag first keeps a recycled row from showing the old preview.
            // A task still pending for the view's previous item then fails its tag check in
            // onPostExecute, and a new task re-tags the view.
            previewImageView.setImageDrawable(null);
            previewImageView.setTag(null);
            
            if (item.isPackage()) {
                labelView.setText(item.getAppLabel());
                // A group shows its app label, app icon and its widget count, e.g. "+3" for three
                // providers in one package.
                spanTextView.setText("+" + String.valueOf(item.getCount()));
                previewImageView.setImageDrawable(item.getAppDrawble());
            } else {
                // The first provider's minimum size is turned into cells by the widget manager,
                // giving text such as "2x1".
                int spanX = appWidgetManager.getWidgetSpanX(item.getMinWidth(0));
                int spanY = appWidgetManager.getWidgetSpanY(item.getMinHeight(0));
                spanTextView.setText(spanX + "x" + spanY);
                labelView.setText(item.getWidgetLabel(0));
                
                Drawable cachedThumbnail;
                synchronized (AppWidgetsAdapter.class) {
                    cachedThumbnail = appWidgetThumbnails.get(String.valueOf(item.getProviderName(0)));
                }
                // On a miss a task decodes on the shared image executor and fills both the view
                // and the cache; on a hit the cached drawable fades in from alpha 0, the same way
                // a loaded one does.
                if(cachedThumbnail==null) {
                    PreviewImageLoaderTask task = new PreviewImageLoaderTask(item, 0, previewImageView);
                    task.executeOnExecutor(ThreadPoolManager.getImageDecodingExecutor());
                } else {
                    previewImageView.setImageDrawable(cachedThumbnail);
                    View.ALPHA.set(previewImageView, 0f);
                    previewImageView.animate().alpha(1f).start();
                }
            }
        }
        
        // The row is tagged with its entry, while the preview ImageView keeps its own tag for
        // loader tasks.
        convertView.setTag(item);
        return convertView;
    }

    /**
     * Synchronized on the instance so two refreshes cannot interleave while rebuilding the list
     * and the cache; does nothing when no update is pending unless forcibly is true.
     */
    public synchronized void refreshIfNeeded(boolean forcibly) {
        if(!needToUpdate && !forcibly)
            return;

        Collection<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
        
        // for buzzhome widgets
        Collection<LauncherAppWidgetProviderInfo> buzzProviders = BuzzHomeAppWidgetManager.getInstance(context).providers;
        LauncherAppWidgetProviderInfo batteryProviderInfo = null;
        LauncherAppWidgetProviderInfo clockProviderInfo = null;
        // If several built-ins match, the last match of each kind wins; "battery" is tested first,
        // so a class name containing both words counts as battery.
        for (LauncherAppWidgetProviderInfo provider : buzzProviders) {
            ComponentName providerCmpName = provider.getBuzzAppWidgetProviderInfo().getProviderName(context);
            String className = providerCmpName.getClassName().toLowerCase(Locale.US);
            if(className.contains("battery")) {
                batteryProviderInfo = provider;
            } else if(className.contains("clock")) {
                clockProviderInfo = provider;
            }
        }
        
        // exclude widgets in external storage
        Map<String, WidgetAdapterItem> map = new HashMap<String, WidgetAdapterItem>();
        // Keyed by package name, so all widgets of one app merge into one Item in the order the
        // manager returned them. The first one becomes position 0, which sets the group's
        // thumbnail key and a lone widget's label.
        for (AppWidgetProviderInfo provider : providers) {
            String packageName = provider.provider.getPackageName();
            
            if(LauncherUtils.isApplicationInstalledOnExternalStorage(context.getPackageManager(), packageName))
                continue;
            
            // The cast holds because only Item instances are put into this map.
            if (map.containsKey(packageName)) {
                AppWidgetsAdapter.WidgetAdapterItem item = map.get(packageName);
                ((AppWidgetsAdapter.Item) item).addProvider(provider);
            } else {
                AppWidgetsAdapter.WidgetAdapterItem item = new Item(provider);
                map.put(packageName, item);
            }
        }
        
        List<WidgetAdapterItem> items = new ArrayList<WidgetAdapterItem>();
        Iterator<Map.Entry<String, WidgetAdapterItem>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            items.add(iter.next().getValue());
        }

        // Sorting happens before the built-in pair is added, so when present, clock and battery
        // stay on top in that order whatever their labels.
        Collections.sort(items, new TitleComparator());
        
        HashMap<String, Drawable> newAppWidgetThumbnails = new HashMap<String, Drawable>();
        List<SearchItem<WidgetAdapterItem>> searchItems = new ArrayList<SearchItem<WidgetAdapterItem>>();
        // The built-in pair appears only when both a clock and a battery provider were found; with
        // just one, neither is listed.
        if(clockProviderInfo!=null && batteryProviderInfo!=null) {
            AppWidgetAdaptable clockItem = new BuzzHomeWidgetItem(context, clockProviderInfo);
            AppWidgetAdaptable batteryItem = new BuzzHomeWidgetItem(context, batteryProviderInfo);
            searchItems.add(new SearchItem<AppWidgetsAdapter.WidgetAdapterItem>(clockItem.getComparableLabel(), (WidgetAdapterItem) clockItem));
            searchItems.add(new SearchItem<AppWidgetsAdapter.WidgetAdapterItem>(batteryItem.getComparableLabel(), (WidgetAdapterItem) batteryItem));
        }
        for (int i = 0; i < items.size(); i++) {
            searchItems.add(new SearchItem<AppWidgetsAdapter.WidgetAdapterItem>(items.get(i).getComparableLabel(), items.get(i)));
            
            // Only each entry's first-provider thumbnail is carried over. Entries for removed
            // apps, and thumbnails for other providers in a group cached by the nested view, are
            // dropped with the old map.
            String thumbnailHashKey = String.valueOf(items.get(i).getProviderName(0));
            Drawable thumbnail;
            synchronized (AppWidgetsAdapter.class) {
                thumbnail = appWidgetThumbnails.get(thumbnailHashKey);
            }
            if(thumbnail!=null) {
                newAppWidgetThumbnails.put(thumbnailHashKey, thumbnail);
            }
        }

        // The pruned map is built privately and swapped in under the lock, so readers see either
        // the old cache or the finished new one.
        synchronized (AppWidgetsAdapter.class) {
            appWidgetThumbnails.clear(); // release old memory reserved by these icons
            appWidgetThumbnails = newAppWidgetThumbnails;
        }
        
        super.initData(searchItems);
        notifyDataSetChanged();
        
        // Cleared only after the data is published; if anything above throws, the flag stays set
        // and the next call retries.
        needToUpdate = false;
    }
    
    /**
     * Wraps one provider as an ungrouped Item that is not added to this adapter's list.
     */
    public Item getNewItem(AppWidgetProviderInfo provider) {
        return new Item(provider);
    }
    
    public void markRefresh() {
        needToUpdate = true;
    }
    
    /**
     * Holds every provider from one package, in insertion order. As a BaseAdapter over those
     * providers, a group can be expanded into a nested list whose rows come from its getView.
     */
    private class Item extends WidgetAdapterItem {
        
        private List<AppWidgetProviderInfo> providers;

        public Item(AppWidgetProviderInfo provider) {
            providers = new ArrayList<AppWidgetProviderInfo>();
            providers.add(provider);
        }
        
        public void addProvider(AppWidgetProviderInfo provider) {
            providers.add(provider);
        }
        
        @Override
        public String getComparableLabel() {
            // A group sorts and searches by its app label, a lone widget by its own widget label.
            return isPackage() ? getAppLabel() : getWidgetLabel(0);
        }
        
        @Override
        public String getAppLabel() {
            String label;
            
            // The app label comes from the package manager; if the lookup fails, the first
            // provider's widget label is used instead.
            AppWidgetProviderInfo widgetProviderInfo = providers.get(0);
            try{
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(widgetProviderInfo.provider.getPackageName(), 0);
            label = applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                label = widgetProviderInfo.label;
            }
            
            return label;
        }

        @Override
        public Drawable getAppDrawble() {
            // Stays null when the package's application info or icon cannot be loaded.
            Drawable drawable = null;
            
            AppWidgetProviderInfo widgetProviderInfo = providers.get(0);
            try{
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(widgetProviderInfo.provider.getPackageName(), 0);
            drawable = applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            	
            }
            return drawable;
        }

        @Override
        public String getWidgetLabel(int position) {
            return providers.get(position).label;
        }

        @Override
        public int getMinWidth(int position) {
            return providers.get(position).minWidth;
        }

        @Override
        public int getMinHeight(int position) {
            return providers.get(position).minHeight;
        }

        @Override
        public Drawable getPreviewDrawable(int position) {
            Drawable drawable = null;

            AppWidgetProviderInfo widgetProviderInfo = providers.get(position);
            // Falls back to the provider's icon when previewImage is 0. Only a real preview is
            // scaled to a drawableMaxSize square, and an icon is returned as loaded. Any failure,
            // such as a missing resource, yields null.
            boolean isAppIcon = false;
            try {
                int iconResId = widgetProviderInfo.previewImage;
                
                // no preview image, fall back to the widget icon
                if(iconResId==0) {
                    iconResId = widgetProviderInfo.icon;
                    isAppIcon = true;
                }
                
                PackageManager pm = context.getPackageManager();
                drawable = pm.getResourcesForApplication(widgetProviderInfo.provider.getPackageName()).getDrawable(iconResId);
            } catch (Exception e) {
                // Do nothing
            }

            if(drawable!=null && !isAppIcon) {
                drawable = ScaledBitmapDrawable.fromDrawable(drawable, drawableMaxSize, drawableMaxSize);
            }
            
            return drawable;
        }

        @Override
        public boolean isPackage() {
            // An Item starts with one provider and only grows, so this is true for two or more.
            return providers.size() != 1;
        }

        @Override
        public ComponentName getProviderName(int position) {
            return providers.get(position).provider;
        }
        
        @Override
        public int getCount() {
            return providers.size();
        }

        @Override
        public AppWidgetProviderInfo getItem(int position) {
            return providers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unlike the outer list, each nested row starts a new loader task without checking the
            // cache, though the task still writes its result into it.
            if(convertView==null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.appwidgets_item, parent, false);
            }
            
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            labelView.setText(getWidgetLabel(position));
            
            TextView spanTextView = (TextView) convertView.findViewById(R.id.span);
            
            int spanX = appWidgetManager.getWidgetSpanX(getMinWidth(position));
            int spanY = appWidgetManager.getWidgetSpanY(getMinHeight(position));
            spanTextView.setText(spanX + "x" + spanY);
            
            ImageView previewImageView = (ImageView) convertView.findViewById(R.id.preview);
            PreviewImageLoaderTask task = new PreviewImageLoaderTask(this, position, previewImageView);
            task.executeOnExecutor(ThreadPoolManager.getImageDecodingExecutor());
            
            // Nested rows are tagged with the AppWidgetProviderInfo at that position, not with the
            // entry.
            convertView.setTag(getItem(position));
            
            return convertView;
        }

        @Override
        public LauncherAppWidgetProviderInfo getLauncherAppWidgetProviderInfo(int position) {
            // Builds a new GeneralAppWidgetProviderInfo around that provider on every call.
            return new GeneralAppWidgetProviderInfo(providers.get(position));
        }
    }
    
    /**
     * Common view of a list entry, whether a group of system providers or a built-in widget;
     * position picks a provider within the entry, and built-ins ignore it.
     */
    public interface AppWidgetAdaptable {
        
        String getComparableLabel();
        
        String getAppLabel();

        Drawable getAppDrawble();

        String getWidgetLabel(int position);

        int getMinWidth(int position);

        int getMinHeight(int position);

        Drawable getPreviewDrawable(int position);

        boolean isPackage();

        ComponentName getProviderName(int position);

        int getCount();
        
        LauncherAppWidgetProviderInfo getLauncherAppWidgetProviderInfo(int position);
    }

    /**
     * Decodes one preview off the UI thread and fades it in only if the target view still belongs
     * to this task.
     */
    private class PreviewImageLoaderTask extends AsyncTask<Void, Void, Drawable> {

        private AppWidgetAdaptable item;
        private ImageView previewImageView;
        private int position;

        public PreviewImageLoaderTask(AppWidgetAdaptable item, int position,ImageView previewImageView) {
            this.item = item;
            this.position = position;
            this.previewImageView = previewImageView;
            // Tagging happens in the constructor, on the calling thread before execution, so the
            // newest task for a view owns it and an older task finishing later is ignored.
            previewImageView.setTag(this);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable d;
            // cancel(false) marks the task cancelled without interrupting it, and AsyncTask then
            // skips onPostExecute for it.
            if(isCleared) {
                cancel(false);
                d=null;
            } else {
                d = item.getPreviewDrawable(position);
                synchronized (AppWidgetsAdapter.class) {
                    // Even a null result is stored; it reads back as a miss, so the next getView
                    // tries again.
                    appWidgetThumbnails.put(String.valueOf(item.getProviderName(position)), d);
                }
            }
            
            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The view was recycled or re-tagged after this task started, so the result belongs to
            // another row.
            if(previewImageView.getTag()!=this)
                return;
            previewImageView.setImageDrawable(result);
            View.ALPHA.set(previewImageView, 0f);
            previewImageView.animate().alpha(1f).start();
        }

    }
    
    /**
     * Element type of the adapter: each entry is both an AppWidgetAdaptable and a BaseAdapter over
     * its own widgets.
     */
    public abstract class WidgetAdapterItem extends BaseAdapter implements AppWidgetAdaptable {

    }
    
    /**
     * Wraps a built-in provider and forwards each query to its AbsBuzzAppWidgetProviderInfo,
     * ignoring position. As an adapter it reports a count of 0 and builds no views, because the
     * outer getView draws it with its own layout.
     */
    private class BuzzHomeWidgetItem extends WidgetAdapterItem {
        
        private final Context context;
        private final LauncherAppWidgetProviderInfo providerInfo;
        private final AbsBuzzAppWidgetProviderInfo buzzAppWidgetProviderInfo;

        BuzzHomeWidgetItem(Context context, LauncherAppWidgetProviderInfo buzzAppwidgetProviderInfo) {
            this.context = context;
            this.providerInfo = buzzAppwidgetProviderInfo;
            this.buzzAppWidgetProviderInfo = this.providerInfo.getBuzzAppWidgetProviderInfo();
        }
        
        @Override
        public String getComparableLabel() {
            return buzzAppWidgetProviderInfo.getComparableLabel(context);
        }

        @Override
        public String getAppLabel() {
            return buzzAppWidgetProviderInfo.getAppLabel(context);
        }

        @Override
        public Drawable getAppDrawble() {
            return buzzAppWidgetProviderInfo.getAppDrawable(context);
        }

        @Override
        public String getWidgetLabel(int position) {
            return buzzAppWidgetProviderInfo.getWidgetLabel(context);
        }

        @Override
        public int getMinWidth(int position) {
            return buzzAppWidgetProviderInfo.getMinWidth(context);
        }

        @Override
        public int getMinHeight(int position) {
            return buzzAppWidgetProviderInfo.getMinHeight(context);
        }

        @Override
        public Drawable getPreviewDrawable(int position) {
            return buzzAppWidgetProviderInfo.getPreviewDrawable(context);
        }

        @Override
        public boolean isPackage() {
            return false;
        }

        @Override
        public ComponentName getProviderName(int position) {
            return buzzAppWidgetProviderInfo.getProviderName(context);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return this;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public LauncherAppWidgetProviderInfo getLauncherAppWidgetProviderInfo(int position) {
            return buzzAppWidgetProviderInfo;
        }
        
    }
    
    /**
     * Orders entries by their comparable labels with MultiLangNameComparator, so groups and lone
     * widgets interleave by the label each one shows.
     */
    public static class TitleComparator implements Comparator<AppWidgetAdaptable> {

        private MultiLangNameComparator nameComparator = new MultiLangNameComparator();

        @Override
        public int compare(AppWidgetAdaptable item1, AppWidgetAdaptable item2) {
            return nameComparator.compare(item1.getComparableLabel(), item2.getComparableLabel());
        }
    }
}
