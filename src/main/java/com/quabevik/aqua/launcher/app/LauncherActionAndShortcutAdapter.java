/*
 * Builds one searchable list from three kinds of entries and turns a chosen entry into a
 * ShortcutItem. The entries are predefined ShortcutItems handed in by the caller, the launcher
 * actions in LauncherActionsAdapter.ITEMS, and installed activities that answer the
 * CREATE_SHORTCUT intent. loadItems wraps each entry in a SearchItem labelled with its display
 * title and passes the combined list to the base class. getView draws an entry into an
 * IconLabelView unless a ViewDelegator supplies a view first. requestCreateShortcutItem reports
 * actions and predefined shortcuts at once; for installed activities it starts that activity
 * through the ActivityResultTemplate and reports the built ShortcutItem, or null, when the result
 * comes back.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.view.addeditview.AddAppSearchAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.SearchItem;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;

import java.util.ArrayList;
import java.util.List;

public class LauncherActionAndShortcutAdapter extends AddAppSearchAdapter<LauncherActionAndShortcutAdapter.Item> {
    /**
     * Lets a caller take over drawing of chosen positions; getView uses getViewDelegated's view
     * whenever it is non-null and falls back to its own IconLabelView otherwise.
     */
    public interface ViewDelegator {
        View getViewDelegated(int position, View convertView);
        int getAdditionalViewTypeCount();
        int getAdditionalViewType(int position);
        boolean onItemClickDelegated(View view, int position);
    }
    /**
     * Receives the created ShortcutItem, or null when the shortcut activity is cancelled or
     * returns OK without a data intent.
     */
    public interface CreateItemResultCallback {
        void onResult(ShortcutItem item);
    }
    
    private Context context;
    private int itemLayoutId;
    /**
     * Starts the CREATE_SHORTCUT activity and routes its result back to the anonymous
     * ActivityResultCallback in requestCreateShortcutItem.
     */
    private ActivityResultTemplate art;
    private ViewDelegator viewDelegator;

    /**
     * resId is the row layout inflated in getView; its root must be an IconLabelView because the
     * inflated view is cast to it.
     */
    public LauncherActionAndShortcutAdapter(Context context, int resId, ActivityResultTemplate art) {
        this.context = context;
        this.art = art;
        this.itemLayoutId = resId;
    }

    public void setViewDelegator(ViewDelegator viewDelegator) {
        this.viewDelegator = viewDelegator;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Resolves the position through the base adapter's getItem, so it indexes whatever list the
     * base class currently exposes, then unwraps the SearchItem.
     */
    public void requestCreateShortcutItem(int position, final CreateItemResultCallback callback) {
        SearchItem<Item> searchItem = getItem(position);
        requestCreateShortcutItem(searchItem.getItem(), callback);
    }

    /**
     * A null callback throws IllegalArgumentException before any work is done. The callback fires
     * synchronously for launcher actions and predefined shortcuts, but only after the started
     * activity finishes for installed shortcut activities. A type matching none of the three
     * constants never invokes the callback.
     */
    public void requestCreateShortcutItem(Item item, final CreateItemResultCallback callback) {
        if (callback == null) throw new IllegalArgumentException("callback could not be null!!");
        
        // A launcher action is built on the spot from its icon, label and action string.
        if (item.type == Item.TYPE_LAUNCHER_ACTION) {
            ShortcutItem ret = ((LauncherActionsAdapter.Item)item.getValue()).createShortcut(getContext());
            callback.onResult(ret);
        } else if (item.type == Item.TYPE_SHORTCUT) {
            ResolveInfo info = (ResolveInfo)item.getValue();

            String packageName = info.activityInfo.packageName;
            String activityName= info.activityInfo.name;

            // The explicit component sends the request to the chosen activity only, not to every
            // activity that handles CREATE_SHORTCUT.
            Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT")
                                    .setComponent(new ComponentName(packageName, activityName));

            // Request code 4 identifies this request to the template; the callback below runs
            // later, once the started activity returns.
            art.startActivityForResultTemplate(intent, 4, new ActivityResultCallback() {
                @Override
                public void onResultOK(int requestCode, int resultCode, Intent data) {
                    if (data != null) {
                        // get the Intent, title and Bitmap
                        Intent shortcutIntent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                        Bitmap bitmap = (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

                        // An icon resource wins over a bitmap; if the result carries neither, the
                        // shortcut keeps a null icon.
                        Icon icon = null;
                        if (iconResource != null)
                            icon = new Icon.ResourceIcon(iconResource);
                        else if (bitmap != null)
                            icon = new Icon.BitmapIcon(bitmap);

                        ShortcutItem shortcut = new ShortcutItem();
                        shortcut.setOriginalIntent(shortcutIntent);
                        shortcut.setOriginalTitle(title);
                        shortcut.setOriginalIcon(icon);

                        callback.onResult(shortcut);

                    } else {
                        // An OK result without data is reported the same way as a cancellation.
                        callback.onResult(null);
                    }

                }

                @Override
                public void onResultCancelled(int requestCode, Intent data) {
                    callback.onResult(null);
                }
            });
        } else if (item.type == Item.TYPE_PREDEFINED_SHORTCUT) {
            // Predefined entries are returned as the same ShortcutItem instance that was passed to
            // loadItems.
            ShortcutItem ret = (ShortcutItem)item.getValue();
            callback.onResult(ret);
        }
    }

    /**
     * Loads launcher actions and installed shortcut activities, with no predefined shortcuts.
     */
    public void loadItems() {
        loadItems(null, false);
    }
    
    /**
     * Rebuilds the whole list on each call, in a fixed order: predefined shortcuts first, then
     * launcher actions unless excludeLauncherActions is true, then installed shortcut activities.
     * For example, two predefined shortcuts with actions included give indices 0 and 1 to the
     * predefined items and start the launcher actions at index 2. A null or empty
     * preDefinedShortcuts simply adds nothing.
     */
    public void loadItems(List<ShortcutItem> preDefinedShortcuts, boolean excludeLauncherActions) {
        List<SearchItem<Item>> items = new ArrayList<SearchItem<Item>>();

        if (preDefinedShortcuts != null && !preDefinedShortcuts.isEmpty()) {
            for (ShortcutItem shortcutItem : preDefinedShortcuts) {
                SearchItem<Item> searchItem = new SearchItem<Item>(shortcutItem.getTitle(), new Item(Item.TYPE_PREDEFINED_SHORTCUT, shortcutItem));
                items.add(searchItem);
            }
        }

        if (!excludeLauncherActions) {
            for (LauncherActionsAdapter.Item launcherActionItem : LauncherActionsAdapter.ITEMS) {
                SearchItem<Item> searchItem = new SearchItem<Item>(getContext().getResources().getString(launcherActionItem.getLabelResId()),
                                                new Item(Item.TYPE_LAUNCHER_ACTION, launcherActionItem));
                items.add(searchItem);
            }
        }

            
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();

        // Flags 0 means no extra match filtering; every activity the package manager reports for
        // CREATE_SHORTCUT becomes one entry labelled with its loaded label.
        List<ResolveInfo> installShortcuts = packageManager.queryIntentActivities(new Intent("android.intent.action.CREATE_SHORTCUT"), 0);
        if (installShortcuts != null) {
            for (ResolveInfo resolveInfo : installShortcuts) {
                SearchItem<Item> searchItem = new SearchItem<Item>(resolveInfo.loadLabel(packageManager).toString(),
                                                new Item(Item.TYPE_SHORTCUT, resolveInfo));
                items.add(searchItem);
            }
        }

        super.initData(items);
    }

    /**
     * The delegator gets the first chance at every position. Otherwise each entry is drawn by its
     * type from the Item value, cast to the class that type always carries.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (viewDelegator != null) {
            View view = viewDelegator.getViewDelegated(position, convertView);
            if (view != null) return view;
        }

        Context context = getContext();

        SearchItem<Item> item = getItem(position);
        Item itemInfo = item.getItem();

        IconLabelView view = null;
        // A recycled view is reused only when it is an IconLabelView. Any other convertView, such
        // as one made by the delegator, is replaced by a fresh view from itemLayoutId.
        if (!(convertView instanceof IconLabelView)) {
            view = (IconLabelView) LayoutInflater.from(getContext()).inflate(this.itemLayoutId, parent, false);
        } else {
            view = (IconLabelView) convertView;
        }

        // Runs on every bind, including reused views, so icon size is set before each new icon is
        // applied.
        view.applyDefaultIconSize();

        if (itemInfo.getType() == Item.TYPE_LAUNCHER_ACTION) {
            LauncherActionsAdapter.Item launcherActionItem =  (LauncherActionsAdapter.Item)itemInfo.getValue();
            Resources res = context.getResources();

            view.setIcon(new Icon.ResourceIcon(context, launcherActionItem.getIcon()).getDrawable());
            view.setText(res.getText(launcherActionItem.getLabelResId()));
        } else if (itemInfo.getType() == Item.TYPE_SHORTCUT) {
            ResolveInfo shortcutItem = (ResolveInfo)itemInfo.getValue();
            PackageManager packageManager = context.getPackageManager();

            // Installed entries load their icon and label from the PackageManager on each bind
            // rather than caching them.
            view.setIcon(shortcutItem.loadIcon(packageManager));
            view.setText(shortcutItem.loadLabel(packageManager));
        } else if (itemInfo.getType() == Item.TYPE_PREDEFINED_SHORTCUT) {
            ShortcutItem shortcutItem = (ShortcutItem)itemInfo.getValue();
            view.setIcon(shortcutItem.getIcon());
            view.setText(shortcutItem.getTitle());
        }

        return view;
    }
    
    /**
     * Pairs a type constant with a value whose class depends on it: LauncherActionsAdapter.Item
     * for TYPE_LAUNCHER_ACTION, ResolveInfo for TYPE_SHORTCUT and ShortcutItem for
     * TYPE_PREDEFINED_SHORTCUT. Both adapter methods cast getValue by this rule, so a mismatched
     * pair throws ClassCastException.
     */
    public static class Item {
        public static final int TYPE_LAUNCHER_ACTION = 1;
        public static final int TYPE_SHORTCUT = 2;
        public static final int TYPE_PREDEFINED_SHORTCUT = 3;
        
        private int type;
        private Object value;
        
        public Item(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }
        
        public Object getValue() {
            return value;
        }
    }
}
