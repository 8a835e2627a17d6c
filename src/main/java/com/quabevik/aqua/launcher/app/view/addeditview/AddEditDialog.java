/*
 * Builds the tabbed item picker shown when adding or editing an item. onCreate first sets tabFlags
 * from the kind of item being edited. It then builds one page per set bit into an ordered map and
 * hands the pages to PagerContainerPopupView, with one indicator view per page. The apps and
 * folders pages fill from allApps when it is present. When allApps is null, they show a loading
 * state and register a listener with the home activity's AllAppsManager. Picks on every page go to
 * an AddEditClickListener bound to this dialog, and dismiss also calls dismissAll on the
 * DialogManager.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.room.c0_2;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.DialogConfirmListener;
import com.quabevik.aqua.launcher.app.ItemDialogClickListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import app.clicks.ClickDispatcher;
import app.addeditview.support.AddEditClickListener;
import app.addeditview.support.AllAppsLoadListener;
import app.addeditview.support.FolderLoadListener;
import app.dialog.AlertController2;
import app.dialog.DialogManager;
import app.dialog.TrackingDialog;
import app.widget.WidgetPicker;
import analytics.AppChangeTracker;
import apps.loader.AppEntryGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dialog that shows up to four tab pages (recommended apps, all apps, app drawer folders, shortcuts) for choosing
 * an item, based on the bits in tabFlags.
 */
public class AddEditDialog extends TrackingDialog {
    public static final int DEFAULT_INDEX = 0;

    public interface ItemCallback {
        void onItemChosen(AbsItem item);
    }

    /**
     * The item being edited; onCreate picks the pages from its type and, for a shortcut, from its
     * component name and parent.
     */
    public AbsItem item;
    public ItemCallback itemCallback;
    public AppChangeTracker iconCache;
    /**
     * Bit set of pages: 1 recommended, 2 all apps, 4 folders, 8 shortcuts.
     */
    public int tabFlags;
    public boolean hasLoaded;
    public DialogManager subscriptions;
    /**
     * Read only in onCreate, to choose the first page; both must be set before onCreate for that
     * choice to apply.
     */
    public AppEntryGroup firstState, secondState;

    public AllApps allApps;
    public WidgetPicker dataSource;

    public AddEditDialog(Context context, WidgetPicker dataSource, AllApps allApps, AbsItem selected) {
        super(context, R.style.Theme_EditDialog);
        // 15 is 1|2|4|8, all four pages; onCreate recomputes this before any page is built.
        tabFlags = 15;
        hasLoaded = false;
        subscriptions = new DialogManager();
        this.allApps = allApps;
        this.item = selected;
        iconCache = new AppChangeTracker(context);
        this.dataSource = dataSource;
        // The shortcuts page reads dataSource, and every tabFlags value onCreate can choose has
        // bit 8 set, so a null value is refused here with IllegalArgumentException.
        if (this.dataSource == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the alert with packageName formatted into the message, an OK button bound to newItem
     * and runnable, and a Cancel button; it is returned unshown, so the caller must show it.
     */
    public final AlertController2 createChangeDialog(final String packageName, final AbsItem newItem, final Runnable runnable) {
        AlertController2 ab = new AlertController2(getContext(), R.style.Theme_BuzzAlertDialog);
        ab.message = getContext().getResources().getString(R.string.recommend_app_change_message, packageName);
        ab.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok,
                new ItemDialogClickListener(this, newItem, runnable, 1));
        ab.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel,
                new DialogConfirmListener(this, 2));
        return ab;
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed before the DialogManager's dismissAll runs; the null check keeps
        // dismiss from failing if subscriptions is null.
        super.dismiss();
        if (subscriptions != null) {
            subscriptions.dismissAll();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_container_popup_view);

        // Tab flags: 1 = recommended apps, 2 = all apps, 4 = app drawer folders, 8 = shortcuts
        if (item instanceof Folder) {
            // 14 is 2|4|8: a folder gets every page except the recommended one.
            tabFlags = 14;
        } else if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            if (shortcutItem.getComponentName() == null) {
                // With no component name the recommended page is left out: 10 (2|8, apps and
                // shortcuts) inside a folder, 14 (2|4|8) elsewhere.
                tabFlags = (shortcutItem.getParent() instanceof Folder) ? 10 : 14;
            } else {
                // With a component name: 11 (1|2|8, no folders page) inside a folder, otherwise 15
                // with all four pages.
                tabFlags = (shortcutItem.getParent() instanceof Folder) ? 11 : 15;
            }
        } else {
            tabFlags = 15;
        }

        PagerContainerPopupView containerView = findViewById(R.id.pager_container_popup_view);

        // Insertion order is the page order (recommended, apps, folders, shortcuts); the tab index search below
        // counts positions in this order.
        LinkedHashMap<ViewPagerTap.TapItem, View> pageViews = new LinkedHashMap<>();

        if ((tabFlags & 1) == 1) {
            // The recommended apps; a pick, or "remove", is handled as the other pages' picks are.
            final AddEditClickListener picks = new AddEditClickListener(this);
            pageViews.put(ViewPagerTap.TapItem.RECOMMEND, AddEditViewMaker.createAppRecommendView(getContext(), item,
                    new AppRecommendView.AppRecommendListener() {
                        @Override
                        public void onAppClicked(RecommendItem app) {
                            picks.onItemSelected(app.convertToShortcut());
                        }

                        @Override
                        public void onRemoveClicked() {
                            // "Remove" is sent through the same dispatcher and code as the apps
                            // page's remove_app_behavior view.
                            new ClickDispatcher(AddEditDialog.this, 15).onClick(containerView);
                        }
                    }));
        }
        if ((tabFlags & 2) == 2) {
            final ViewPagerTap.TapItem key = ViewPagerTap.TapItem.APP;
            final ItemCheckAdapter adapter = new ItemCheckAdapter(getContext(), new ArrayList<AbsItem>(), false);
            View childView = ChildViewFactory.createChildView(getContext(), adapter, false,
                    false, new CallbackDispatcher(this, 24), new c0_2(this, 24), null);

            // Without allApps the page shows its loading state, and the listener is added to the
            // home activity's AllAppsManager list. The listener is handed the grid view, that list
            // and the adapter.
            if (allApps == null) {
                LoadBalanceFixedGridAdapterView notLoadView = childView.findViewById(R.id.grid_adapter_view);
                notLoadView.showLoadingIndicator();
                notLoadView.markPreDataNotLoaded();

                AllAppsManager.AllAppsListenerList listenerList =
                        LauncherApplication.getInstance2().getHomeActivity().getAllAppsManager().listeners;
                AllAppsLoadListener allAppsLoadListener = new AllAppsLoadListener(this, notLoadView, listenerList, adapter);
                listenerList.listeners.add(allAppsLoadListener);
            } else {
                // The adapter starts with an empty list, so it is refilled and then notified so
                // the grid redraws with the apps.
                adapter.replaceItems(allApps.getAllApplicationItems());
                adapter.notifyDataSetChanged();
            }

            View addbehaviorView = childView.findViewById(R.id.remove_app_behavior);
            addbehaviorView.setOnClickListener(new ClickDispatcher(this, 15));
            pageViews.put(key, childView);
        }
        if ((tabFlags & 4) == 4) {
            final ViewPagerTap.TapItem key = ViewPagerTap.TapItem.APPDRAWER_FOLDER;
            final ActionDispatcher callback = new ActionDispatcher(this, 25);
            final ItemCheckAdapter albumAdapter = new ItemCheckAdapter(getContext(), new ArrayList<AbsItem>(), false);
            View childView = ChildViewFactory.createChildView(getContext(), albumAdapter, false,
                    true, callback, new AddEditClickListener(this), null);

            // Same loading path as the apps page, but with a FolderLoadListener, which also gets
            // the page view.
            if (allApps == null) {
                LoadBalanceFixedGridAdapterView notLoadView = childView.findViewById(R.id.grid_adapter_view);
                notLoadView.showLoadingIndicator();
                notLoadView.markPreDataNotLoaded();

                AllAppsManager.AllAppsListenerList listenerList =
                        LauncherApplication.getInstance2().getHomeActivity().getAllAppsManager().listeners;
                FolderLoadListener videoListener = new FolderLoadListener(this, notLoadView, childView, albumAdapter, listenerList);
                listenerList.listeners.add(videoListener);
            } else {
                List<Folder> folderItems = allApps.getFolders();
                View none = childView.findViewById(R.id.none_view);
                View contents = childView.findViewById(R.id.contents);
                // With no folders, the none_view shows the "nothing" message with its button
                // hidden. The contents are made INVISIBLE, so they keep their layout space.
                if (folderItems.size() == 0) {
                    none.setVisibility(View.VISIBLE);
                    TextView tv = none.findViewById(R.id.add_app_message);
                    tv.setText(R.string.app_drawers_folder_nothing);
                    none.findViewById(R.id.add_app_message_btn).setVisibility(View.GONE);
                    (contents).setVisibility(View.INVISIBLE);
                } else {
                    none.setVisibility(View.INVISIBLE);
                    (contents).setVisibility(View.VISIBLE);
                    // Cleared before buildItems so the adapter holds the folders only once.
                    albumAdapter.items.clear();
                    albumAdapter.buildItems(folderItems);
                    albumAdapter.notifyDataSetChanged();
                }
            }
            pageViews.put(key, childView);
        }
        if ((tabFlags & 8) == 8) {
            final ViewPagerTap.TapItem key = ViewPagerTap.TapItem.SHORTCUT;
            final ShortcutChooserAdapter shortcutAdapter = new ShortcutChooserAdapter(
                    getContext(), R.layout.add_popup_item, dataSource);
            Context context = getContext();
            CallbackDispatcher showEditView = new CallbackDispatcher(this, 24);
            // A pick goes through the chooser, which reports the shortcut to the dialog.
            FixedGridAdapterView.OnListItemClickListener shortcutClickListener = (view, position) ->
                    shortcutAdapter.handleChoice(shortcutAdapter.getItem(position).value, new AddEditClickListener(this));
            // Items are loaded before the page view is created from the adapter.
            shortcutAdapter.loadItems(null, false);
            View childView = ChildViewFactory.createChildView(context, shortcutAdapter, false,
                    true, showEditView, shortcutClickListener, null);
            pageViews.put(key, childView);
        }

        // One indicator per page, inflated without a parent; setupPages takes both lists together.
        ArrayList<View> indicatorViews = new ArrayList<>();
        for (int i = 0; i < pageViews.size(); i++) {
            View indicator = getLayoutInflater().inflate(R.layout.pager_indicator_text_view, null);
            indicatorViews.add(indicator);
        }

        // With only one page the title is hidden.
        if (pageViews.size() == 1) {
            containerView.setTitleVisibility(View.GONE);
        }

        // When both states finished loading with no items, the pager opens on the apps page. Its
        // index is its place in the map: 1 for flags 15 or 11 (recommended comes first), 0 for 14
        // or 10. If either state is null or not complete, the container keeps its default page.
        if (firstState != null && secondState != null &&
                firstState.complete && firstState.items.size() == 0 &&
                secondState.complete && secondState.items.size() == 0) {
            int i = 0;
            for (ViewPagerTap.TapItem key : pageViews.keySet()) {
                if (key == ViewPagerTap.TapItem.APP) {
                    containerView.setInitialTapIndex(i);
                    break;
                } else {
                    ++i;
                }
            }
        }

        containerView.setupPages(pageViews, indicatorViews);
    }
}
