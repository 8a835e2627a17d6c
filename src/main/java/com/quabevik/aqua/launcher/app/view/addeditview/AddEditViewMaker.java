/*
 * Builds the pages of the add/edit screen as Android Views. Each public factory inflates a layout
 * and wires it up, and most return it at once. App, shortcut and folder pages share one
 * createAppView chain that sets up a 4x4 FixedGridAdapterView inside a PagerContainerChildView and
 * decides whether items are checked (with OK/Cancel buttons) or clicked directly. The recommend
 * page is returned first and filled later from an async app-kind callback, using preloaded
 * recommendation states when both are given. Widget pages use grid sizes from HomePrefs, and empty
 * or unsupported cases get a message view with an optional button.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherActionAndShortcutAdapter;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindGetter;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemLoadState;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppWidgetsAdapter;
import com.quabevik.aqua.launcher.app.view.folder.FolderEditableChildrenAdapter;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import app.cache.TitleComparator;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AddEditViewMaker {
    /**
     * Single-bit page flags: 1, 2, 4, 8 and 16.
     */
    public static final int CONTENT_VIEW_TYPE_RECOMMEND = 1;
    public static final int CONTENT_VIEW_TYPE_APP = 2;
    public static final int CONTENT_VIEW_TYPE_FOLDER = 4;
	public static final int CONTENT_VIEW_TYPE_SHORTCUT = 8;
	/**
	 * 2 | 8: app and shortcut.
	 */
	public static final int CONTENT_VIEW_TYPE_CHANGEITEM_EXCLUDE_RECOMMEND_AND_FOLDER = 10;
	/**
	 * 1 | 2 | 8: every flag below 16 except folder.
	 */
	public static final int CONTENT_VIEW_TYPE_CHANGEITEM_EXCLUDE_FOLDER = 11;
	/**
	 * 2 | 4 | 8: every flag below 16 except recommend.
	 */
	public static final int CONTENT_VIEW_TYPE_CHANGEITEM_EXCLUDE_RECOMMEND = 14;
	/**
	 * 1 | 2 | 4 | 8: all four flags below widget.
	 */
	public static final int CONTENT_VIEW_TYPE_CHANGEITEM_DEFAULT = 15;
	public static final int CONTENT_VIEW_TYPE_WIDGET = 16;
    /**
     * 2 | 4 | 8 | 16: app, folder, shortcut and widget, without recommend.
     */
    public static final int CONTENT_VIEW_TYPE_ADD_ITEMS_TO_DESKTOP =30;
	
	/**
	 * The default method forwards onButtonClick to onClick, so implementers write only onClick and
	 * can be used wherever a ChildViewFactory.ButtonListener is expected.
	 */
	public static interface ButtonClickListener extends ChildViewFactory.ButtonListener {
		void onClick(View v, boolean isOkButton);

		@Override
		default void onButtonClick(View v, boolean isOkButton) {
			onClick(v, isOkButton);
		}
	}
	
    private static View createContainerChildView(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and not attached. Callers cast the result to
        // PagerContainerChildView, so the layout root must be that class or a ClassCastException
        // follows.
        final View view = inflater.inflate(R.layout.pager_container_child_view, null, false);
        
        return view;
	}
    
    private static View createContainerChildAppRecommendView(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.app_recommend_view, null, false);
        
        return view;
    }

    private static View createContainerNoneChildView(Context context) {
    	final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.add_app_message_with_btn_layout, null, false);
        
        return view;
    }
	
	public static View createAppView(Context context, List<? extends AbsItem> list, boolean checkable, ButtonClickListener buttonClickListener,
             FixedGridAdapterView.OnListItemClickListener onListItemClickListenr) {
		
    	// Sorts the caller's list in place by title before the adapter wraps it. The view is
    	// checkable as requested, requires at least one checked item, and shows search.
    	Collections.sort(list, new TitleComparator());
		
        AddAppAdapter adapter = new AddAppAdapter(context, list, checkable);
        
		return createAppView(context, adapter, checkable, false, buttonClickListener, onListItemClickListenr);
	}
    
    public static View createAppView(Context context, BaseAdapter adapter, final boolean checkable, final boolean allowNoItemChecked, 
            ButtonClickListener buttonClickListener, FixedGridAdapterView.OnListItemClickListener onListItemClickListenr) {
        return createAppView(context, adapter, checkable, allowNoItemChecked, true, buttonClickListener, onListItemClickListenr);
    }

    public static View createAppView(Context context, BaseAdapter adapter, final boolean checkable, final boolean allowNoItemChecked, final boolean isSearchVisible,
            ButtonClickListener buttonClickListener, FixedGridAdapterView.OnListItemClickListener onListItemClickListenr) {
        // Must be the container class, since its search, button and check-listener setters are
        // used below.
        final PagerContainerChildView view = (PagerContainerChildView) createContainerChildView(context);
        FixedGridAdapterView gridView = (FixedGridAdapterView) view.findViewById(R.id.grid_adapter_view);

        view.setIsSearchVisible(isSearchVisible);

        gridView.setGridSize(4, 4);
        gridView.setListAdapter(adapter);
        
        if (checkable) {
            // In checkable mode the adapter handles item clicks itself, and onListItemClickListenr
            // is ignored. Adapters of other types get no item click listener.
            if(adapter instanceof AddAppAdapter)
                gridView.setOnListItemClickListener((AddAppAdapter)adapter);
            else if(adapter instanceof FolderEditableChildrenAdapter)
            	gridView.setOnListItemClickListener((FolderEditableChildrenAdapter)adapter);

            if (adapter instanceof AddAppAdapter)
                ((AddAppAdapter)adapter).setOnItemCheckChangedListener(view.getOnItemCheckChangedListener());

            view.setOnOkButtonVisibility(View.VISIBLE);
            view.setOnCancelButtonVisibility(View.VISIBLE);
            // OK starts disabled unless an empty selection is allowed. For an AddAppAdapter, check
            // changes go to the container's listener registered just above.
            view.getOkButton().setEnabled(allowNoItemChecked);
            view.setOnButtonClickListener(buttonClickListener);
            view.setAllowNoItemChecked(allowNoItemChecked);
        } else {
            gridView.setOnListItemClickListener(onListItemClickListenr);
            
            // In click mode both buttons are hidden, but buttonClickListener is still passed in
            // and OK is enabled.
            view.setOnOkButtonVisibility(View.GONE);
            view.setOnCancelButtonVisibility(View.GONE);
            view.setOnButtonClickListener(buttonClickListener);
            view.getOkButton().setEnabled(true);
        }

        return view;
    }

    public static View createShortcutView(Context context, LauncherActionAndShortcutAdapter adapter, ButtonClickListener buttonClickListener,
    		FixedGridAdapterView.OnListItemClickListener onListItemClickListenr) {
        
    	// Items are loaded before the adapter is attached to the grid. The page is click-only and
    	// allows an empty selection.
    	adapter.loadItems();
    	
    	return createAppView(context, adapter, false, true, buttonClickListener, onListItemClickListenr);
    }
    
    public static View createFolderView(Context context, BaseAdapter adapter, ButtonClickListener buttonClickListener,
    		FixedGridAdapterView.OnListItemClickListener onListItemClickListenr) {
        
    	return createAppView(context, adapter, false, true, buttonClickListener, onListItemClickListenr);
    }
    
    public static View createAppRecommendView(Context context, AbsItem absItem, AppRecommendView.AppRecommendListener appRecommendListener) {
    	// Without load states, the callback below takes the path where the view loads its own
    	// recommendations.
    	return createAppRecommendView(context, absItem, null, null, appRecommendListener);
    }
    
    public static View createAppRecommendView(final Context context, final AbsItem absItem,
                                              final RecommendItemLoadState localRecommendLoadState, final RecommendItemLoadState serviceRecommendLoadState,
                                              final AppRecommendView.AppRecommendListener appRecommendListener) {
        final AppRecommendView view = (AppRecommendView) createContainerChildAppRecommendView(context);
        
        final ComponentName cmpName;
        // Only a ShortcutItem supplies a component, taken from its fake data when isFake is true.
        // Any other item gives null.
        if (absItem instanceof ShortcutItem) {
            if (((ShortcutItem)absItem).isFake())
                cmpName = ((FakeableItem)absItem).getFakeData().getAppComponentName();
            else
                cmpName = ((ShortcutItem)absItem).getComponentName();
        } else {
            cmpName = null;
        }
        
        // The view is returned before this callback runs, so everything set on it here happens
        // later.
        AppKindGetter.getAppKindIfNeedUpdateAsync(context, cmpName, false, new AppKindGetter.AppKindLoadListener() {
            @Override
            public void onComplete(Map<ComponentName, String> map) {
                String appKind = null;
                boolean loadingComplete = false;
                List<RecommendItem> localAppList = null;
                List<RecommendItem> serviceAppList = null;
                
                if (map != null)
                    appKind = map.get(cmpName);
                
                // Preloaded states are used only when both are given; if either is null, the view
                // loads by itself. A state that is not yet loaded gets the view's listener and
                // leaves its list null. loadingComplete is true only when both states are loaded.
                if (localRecommendLoadState != null && serviceRecommendLoadState != null) {
                    if (!localRecommendLoadState.isLoaded()) {
                        localRecommendLoadState.setOnBriroZoDialogRecommendLoadListener(view.getOnBriroZoDialogLocalRecommendListener());
                    } else {
                        localAppList = localRecommendLoadState.getRecommendItems();
                    }

                    if (!serviceRecommendLoadState.isLoaded()) {
                        serviceRecommendLoadState.setOnBriroZoDialogRecommendLoadListener(view.getOnBriroZoDialogServiceRecommendListener());
                    } else {
                        serviceAppList = serviceRecommendLoadState.getRecommendItems();
                    }

                    if (localRecommendLoadState.isLoaded() && serviceRecommendLoadState.isLoaded())
                        loadingComplete = true;
                } else {
                    view.loadRecommendApps(cmpName, appKind);
                }
                
                view.setAppKind(appKind);
                view.setAppItems(localAppList, serviceAppList, loadingComplete);
                view.setAppRecommendListener(appRecommendListener);
            }
        });
        
        return view;
    }
    
    public static View createWidgetViewMoreThanJellyBean(Context context, AppWidgetsAdapter adapter, FixedGridAdapterView.OnListItemClickListener onListItemClickListenr
    		, ButtonClickListener buttonClickListener) {
    	final PagerContainerChildView view = (PagerContainerChildView) createContainerChildView(context);
        FixedGridAdapterView gridView = (FixedGridAdapterView) view.findViewById(R.id.grid_adapter_view);
        
        int widgetX = HomePrefs.ALLAPPS_WIDGET_GRID_NUM_X_CELLS.getValue(context).intValue();
        int widgetY = HomePrefs.ALLAPPS_WIDGET_GRID_NUM_Y_CELLS.getValue(context).intValue();
        
        // The Y cell count is passed first and the X count second, matching the order of the fixed
        // 4, 4 call in createAppView.
        gridView.setGridSize(widgetY, widgetX);
        gridView.setListAdapter(adapter);
        gridView.setOnListItemClickListener(onListItemClickListenr);
        
        // Widget pages are click-only, and their OK button is left as the layout sets it.
        view.setOnOkButtonVisibility(View.GONE);
        view.setOnCancelButtonVisibility(View.GONE);
        view.setOnButtonClickListener(buttonClickListener);
        
        return view;
    }
    
    public static View createWidgetViewLessThanJellyBean(Context context, View.OnClickListener onClickListener) {
    	// A message page with a button that runs onClickListener when pressed.
    	return createNoneChildView(context, R.string.less_than_jellybean_message, R.string.less_than_jellybean_btn, onClickListener);
    }
    
    public static View createNoneChildView(Context context, int message, int messageBtn, View.OnClickListener onClickListener) {
    	// Resource ids are resolved to strings here, so both overloads share one builder.
    	String strMessage = context.getResources().getString(message);
    	String strMessageBtn = context.getResources().getString(messageBtn);
    	
    	return createNoneChildView(context, strMessage, strMessageBtn, onClickListener);
    }
    
    public static View createNoneChildView(Context context, String messageStr, String messageBtnStr, View.OnClickListener onClickListener) {
    	final View view = createContainerNoneChildView(context);
    	TextView message = (TextView) view.findViewById(R.id.add_app_message);
    	Button btn = (Button) view.findViewById(R.id.add_app_message_btn);
    	message.setText(messageStr);
    	btn.setText(messageBtnStr);
    	// With a null listener the button is hidden instead of being left with no action.
    	if(onClickListener == null) {
    		btn.setVisibility(View.GONE);
    	} else {
    		btn.setOnClickListener(onClickListener);
    	}
    	return view;
    }
}
