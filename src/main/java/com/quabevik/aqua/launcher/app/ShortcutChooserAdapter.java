/*
 * Builds a chooser list from three sources and turns the picked row into a ShortcutItem. loadItems
 * gathers supplied shortcuts, the built-in ActionResolver commands and the system's
 * ACTION_CREATE_SHORTCUT activities into typed ChoiceItems. getView draws each row by its type,
 * and handleChoice hands the result to a ShortcutCallback. Built-in and supplied items are
 * returned at once, while a create-shortcut activity is started through the WidgetPicker and
 * answers later.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.ArrayList;
import java.util.List;

import app.cache.SystemUtil;
import app.addeditview.support.ListEntry;
import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;

/**
 * ListAdapter which lists ShortcutItems and let the user make a selection from there
 *
 */

public class ShortcutChooserAdapter extends OrderedListAdapter<ShortcutChooserAdapter.ChoiceItem> {
    public Context context;
    public int layoutResId;
    public WidgetPicker widgetPicker;
    /**
     * Optional, and nothing in this class assigns it; when present it may replace any row in
     * getView.
     */
    public ItemFilter filter;

    public static class ChoiceItem {
        // 1: launcher action, 2: shortcut activity, 3: shortcut item
        public int type;
        /**
         * Its runtime type must match type: ActionResolver.ActionEntry for 1, ResolveInfo for 2
         * and ShortcutItem for 3, or the casts in handleChoice and getView throw.
         */
        public Object payload;

        public ChoiceItem(int type, Object payload) {
            super();
            this.type = type;
            this.payload = payload;
        }
    }

    public ShortcutChooserAdapter(Context context, int layoutResId, WidgetPicker widgetPicker) {
        this.context = context;
        this.widgetPicker = widgetPicker;
        this.layoutResId = layoutResId;
    }

    /**
     * Rows are added in a fixed order: supplied shortcuts, then the built-in actions unless
     * chooseLaucnherAction is true, then create-shortcut activities. For example, two shortcuts,
     * the flag false and three such activities give 2 + 26 + 3 = 31 rows.
     */
    public void loadItems(List<ShortcutItem> shortcuts, boolean chooseLaucnherAction) {
        final List<ListEntry<ChoiceItem>> choices = new ArrayList<ListEntry<ChoiceItem>>();
        if (shortcuts != null && !shortcuts.isEmpty()) {
            for (ShortcutItem shortcut : shortcuts) {
                choices.add(new ListEntry<ChoiceItem>(shortcut.getTitle(), new ChoiceItem(3, shortcut)));
            }
        }

        if (!chooseLaucnherAction) {
            for (ActionResolver.ActionEntry action : ActionResolver.ACTIONS) {
                // Titles are resolved to text here, so they reflect the configuration at load
                // time.
                choices.add(new ListEntry<ChoiceItem>(context.getResources().getString(action.titleRes), new ChoiceItem(1, action)));
            }
        }

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfos = SystemUtil.queryLauncherActivities(pm, new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                choices.add(new ListEntry<ChoiceItem>(resolveInfo.loadLabel(pm).toString(), new ChoiceItem(2, resolveInfo)));
            }
        }

        setItems(choices);
    }

    /**
     * A null callback throws IllegalArgumentException before anything else; an item whose type is
     * not 1, 2 or 3 never reaches the callback.
     */
    public void handleChoice(ChoiceItem item, final ShortcutCallback callback) {
        if(callback == null) {
            throw new IllegalArgumentException("callback could not be null!!");
        }

        if(item.type == 1) {
            final ActionResolver.ActionEntry action = (ActionResolver.ActionEntry)item.payload;
            final ShortcutItem newInfo = action.toShortcutItem(context);
            
            callback.onItemSelected(newInfo);
        } else if(item.type == 2) {
            ResolveInfo resolveInfo = (ResolveInfo)item.payload;
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            Intent target = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));

            // Request code 4 marks this launch; the outcome arrives in one of the two listener
            // methods below, after handleChoice has already returned.
            widgetPicker.startWidgetPicker(target, 4, new WidgetResultListener() {
                @Override
                public void onRequestResult(int requestCode, int resultCode, Intent data) {
                    // The returned shortcut data is parsed into a ShortcutItem, which is passed on
                    // from the parser's callback.
                    PinnedShortcutHelper.Companion.parseShortcutIntent(context, data, shortcutItem -> {
                        callback.onItemSelected(shortcutItem);
                        return kotlin.Unit.INSTANCE;
                    });
                }
                
                @Override
                public void onResult(int requestCode, Intent intent) {
                    // This path reports null, so every ShortcutCallback must accept a null item.
                    callback.onItemSelected(null);
                }  
            });
            
        } else if(item.type == 3) {
            callback.onItemSelected((ShortcutItem)item.payload);
        }
    }

    public interface ShortcutCallback {
        public void onItemSelected(ShortcutItem item);
    }

    public interface ItemFilter {
        /** A view to show for this row instead of the normal one, or null for the normal row. */
        View createView(int position, View convertView);
    }

    /**
     * Rows come from the filter when it supplies one; otherwise an IconLabelView is inflated or
     * reused and filled according to the choice type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // The filter is AddFloatingAppPopupView's, which asks its AddAppViewDelegate. A non-null
        // view from it replaces the normal row completely.
        if (filter != null) {
            view = filter.createView(position, convertView);
            if (view != null) {
                return view;
            }
        }

        Context context = this.context;
        ChoiceItem choice = this.getItem(position).value;

        IconLabelView item;
        if (convertView == null) {
            item = (IconLabelView) LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        } else {
            item = (IconLabelView) convertView;
        }
        // Runs for new and reused rows alike before binding, because a reused view still holds its
        // previous row and only the icon and text are set below.
        item.reset();
        view = item;

        if (choice.type == 1) {
            ActionResolver.ActionEntry action = (ActionResolver.ActionEntry) choice.payload;
            Resources resources = context.getResources();
            item.setIcon(new Icon.ResourceIcon(context, action.iconRes).getDrawable());
            // getText keeps any styling in the string resource, unlike the getString used when the
            // choice becomes a ShortcutItem.
            item.setText(resources.getText(action.titleRes));
            
        } else if (choice.type == 2) {
            ResolveInfo resolveInfo = (ResolveInfo) choice.payload;
            PackageManager pm = context.getPackageManager();
            item.setIcon(resolveInfo.loadIcon(pm));
            item.setText(resolveInfo.loadLabel(pm));
            
        } else if (choice.type == 3) {
            ShortcutItem shortcutItem = (ShortcutItem) choice.payload;
            item.setIcon(shortcutItem.getIcon());
            item.setText(shortcutItem.getTitle());
        }

        return view;
    }
}
