/*
 * Shows the recommended-apps tab of the icon editor. The tab shows the item as it was first, then
 * up to five recommended apps. Loading runs in two chained steps: installed apps of the same kind
 * are resolved first, and only after that does the service load start. Each step sets its own load
 * state. The "more" dialog is given those states, so it can read the items later or be told when a
 * step finishes. The five recommendation slots fill from the front, with local items placed before
 * service items, and a slot is used up once it is filled.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.obvator.ObvaTorUtils;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemComparator;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemLoadState;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsLoader;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsLoaderFromService;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.ThreadPoolManager;

import apps.loader.AppEntry;
import apps.loader.AppKindResolver;
import apps.loader.ResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TabItemRecommendedApps extends AbsEditAppTabItem {
	
	/**
	 * Handed to the dialog opened by "more". It records whether the installed-app step has
	 * finished, holds its items, and holds any listener waiting for them.
	 */
	private RecommendItemLoadState recommendLocalLodeState;
	private RecommendItemLoadState recommendServiceLodeState;
	/**
	 * Stays null until the local step reports back. The service callbacks read it without a null
	 * check, which works only because the service load is started from inside the local callbacks.
	 */
	private ArrayList<RecommendItem> recommendedItemsFromLocal;
	private ArrayList<RecommendItem> recommendedItemsFromService;
	/**
	 * The empty slots still waiting to be filled, in screen order. A slot is removed from the
	 * front once it holds an item.
	 */
	private List<IconLabelView> recommendedViews; 
	
	public TabItemRecommendedApps(WorkspaceView workspaceView, AbsItem originItem, AbsItem temporaryItem, ItemEditView.ChangeListener changeListener) {
		super(workspaceView, originItem, temporaryItem, changeListener);
	}

	@Override
	public void init(Context context) {
		// Both states are created here, before loading starts, so neither the load callbacks nor
		// the "more" click ever see a null state.
		recommendLocalLodeState = new RecommendItemLoadState();
		recommendServiceLodeState = new RecommendItemLoadState();
		
		loadRecommendedApps(context);
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getResources().getString(R.string.item_edit_tab_title_recommend_apps);
	}

	@Override
	public int getViewResId() {
		return R.layout.icon_edit_submenu_recommended_apps;
	}

	/**
	 * Builds the fixed part of the tab: the origin-app row, the "more" button and the slot list.
	 * It then starts the local resolver, whose callbacks chain into the service load.
	 */
	private void loadRecommendedApps(final Context context) {
		String appKind = null;
		ComponentName componentName = null;
		
		// Only shortcut items provide a kind and a component. For any other item both stay null
		// and are passed to the resolver as null.
		if (isShortcutItem()) {
			ShortcutItem shortcutItem = (ShortcutItem)item;
			ApplicationData applicationData = shortcutItem.getApplicationData();
			if (applicationData != null) {
				appKind = applicationData.getAppKind();
			}
			
			componentName = shortcutItem.getComponentName();
		}
		
		View view = getView(context);

		// Copies the item before any edit. Clicking the origin row later sends this copy back
		// through onChangeItem with true, which restores the item as it was when the tab was
		// built.
		final AbsItem originItem = item.newCopy();
		final View moreView = view.findViewById(R.id.more);
		final View originApp = view.findViewById(R.id.origin_app);
		originApp.setTag(originItem);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves both views. "More" logs a user event and opens the dialog
				// with both load states. Any other click can only come from originApp.
				if (v == moreView) {
					UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "show_more_recommend_apps");
					changeListener.onShowEditAppDialog(recommendLocalLodeState, recommendServiceLodeState);
				} else {
					AbsItem originItem = (AbsItem)originApp.getTag();
					changeListener.onChangeItem(originItem, true);
				}
			}
		};
		
		moreView.setOnClickListener(onClickListener);
		originApp.setOnClickListener(onClickListener);
		
		ImageView iconView = (ImageView)view.findViewById(R.id.app_icon);
		TextView titleView = (TextView)view.findViewById(R.id.app_title);
		TextView descriptionOriginAppView = (TextView)view.findViewById(R.id.description_origin_app);
		
		Icon icon = getOriginIcon(context);
		
		// A non-shortcut item always shows the default folder placeholder, whatever getOriginIcon
		// returned. The custom icon is used only when the chosen icon is null.
		if(!isShortcutItem()) {
			icon = IconUtils.defaultFolderTempIcon();
		}
		if (icon == null) {
			icon = getCustomIcon(context);
		}
		Icon iconClone = IconUtils.copyIcon(icon);
		if (iconClone != null) {
			iconView.setImageDrawable(iconClone.getDrawable());
		}
		titleView.setText(getOriginTitle(context));
		descriptionOriginAppView.setText(R.string.origin_app_description);
		
		// The order of adds sets the fill order: the first recommendation goes to
		// recommend_item_1.
		recommendedViews = new ArrayList<IconLabelView>();
		recommendedViews.add((IconLabelView)view.findViewById(R.id.recommend_item_1));
		recommendedViews.add((IconLabelView)view.findViewById(R.id.recommend_item_2));
		recommendedViews.add((IconLabelView)view.findViewById(R.id.recommend_item_3));
		recommendedViews.add((IconLabelView)view.findViewById(R.id.recommend_item_4));
		recommendedViews.add((IconLabelView)view.findViewById(R.id.recommend_item_5));
		
		// Final copies, so the anonymous listener can still use the values computed above.
		final String localAppKind = appKind;
		final ComponentName localComponentName = componentName;
		
		// The local recommendations are the installed apps of the item's kind.
		AppKindResolver loader = new AppKindResolver(context, componentName, appKind, new ResultListener() {
			@Override
			public void onLoaded(final String appKind, Collection<? extends AppEntry> result) {
				// The state is marked loaded and given its items before the listener is told, so a
				// dialog that reads the state during the callback sees it complete.
				recommendLocalLodeState.setIsLoaded(true);
				recommendedItemsFromLocal = new ArrayList<RecommendItem>();
				for (AppEntry app : result) {
					RecommendItem item = new RecommendItem();
					item.setApplicationData(app.applicationData);
					recommendedItemsFromLocal.add(item);
				}
				// Sorts by RecommendItemComparator using the kind the resolver reported, not the
				// kind computed from the item.
				Collections.sort(recommendedItemsFromLocal, new RecommendItemComparator(appKind));
				recommendLocalLodeState.setRecommendItems(recommendedItemsFromLocal);
				BriroZoDialog.BriroZoDialogRecommendLoadListener loadListenerFromLocal = recommendLocalLodeState.getOnBriroZoDialogRecommendLoadListener();
				if (loadListenerFromLocal != null) {
					loadListenerFromLocal.onLoadedRecommendItems(recommendedItemsFromLocal);
				}
				
				// The service load starts only after the local list exists. The classify and fill
				// steps below need that list.
				loadRecommendedAppsFromService(context, appKind, localComponentName);
			}

			@Override
			public void onError(Throwable e) {
				// An error is treated as an empty result. The listener still gets an empty list,
				// and the service step still runs.
				recommendLocalLodeState.setIsLoaded(true);
				recommendedItemsFromLocal = new ArrayList<RecommendItem>();
				recommendLocalLodeState.setRecommendItems(recommendedItemsFromLocal);
				BriroZoDialog.BriroZoDialogRecommendLoadListener loadListenerFromLocal = recommendLocalLodeState.getOnBriroZoDialogRecommendLoadListener();
				if (loadListenerFromLocal != null) {
					loadListenerFromLocal.onLoadedRecommendItems(recommendedItemsFromLocal);
				}

				// onError receives no kind, so the kind worked out from the shortcut is used
				// instead.
				loadRecommendedAppsFromService(context, localAppKind, localComponentName);
			}
		});
		loader.resolveAsync();
	}
	
	/**
	 * Fetches recommendations from the service at the platform launcher icon size. It then merges
	 * them with the local list and fills the remaining slots.
	 */
	private void loadRecommendedAppsFromService(final Context context, String appKind, ComponentName componentName) {
		Resources res = context.getResources();
		int iconSize = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
		
		RecommendedAppsLoaderFromService loader = new RecommendedAppsLoaderFromService(context, appKind, componentName, iconSize, new RecommendedAppsLoader.OnLoadCompleteListener() {
			@Override
			public void onCompleted(final String appKind, Collection<RecommendItem> result) {
				recommendServiceLodeState.setIsLoaded(true);
				recommendedItemsFromService = new ArrayList<RecommendItem>();
				recommendedItemsFromService.addAll(result);
				recommendServiceLodeState.setRecommendItems(recommendedItemsFromService);
				
				// Called with both lists and the kind before they are combined. Its effect on the
				// lists is not shown.
				RecommendItem.classifyInstalledRecommendItem(recommendedItemsFromLocal, recommendedItemsFromService, appKind);
				
				List<RecommendItem> classifiedServiceRecommendedItems = new ArrayList<RecommendItem>();
				// Local items go first, so installed apps take the earliest slots. For example, 2
				// local and 6 service items put both local items in slots 1 and 2, then service
				// items in slots 3 to 5.
				classifiedServiceRecommendedItems.addAll(recommendedItemsFromLocal);
				classifiedServiceRecommendedItems.addAll(recommendedItemsFromService);
				
				View recommendProgress = getView(context).findViewById(R.id.recommend_progress);
				recommendProgress.setVisibility(View.INVISIBLE);
				
				// When both lists are empty, the empty-result path is reused. onCancelled finds
				// the local list empty and shows recommend_items_nothing instead of leaving the
				// area blank.
				if (classifiedServiceRecommendedItems.size() == 0) {
					onCancelled(null);
				} else {
					setRecommendAppViews(classifiedServiceRecommendedItems, classifiedServiceRecommendedItems.size());
				}
				
				BriroZoDialog.BriroZoDialogRecommendLoadListener loadListenerFromService = recommendServiceLodeState.getOnBriroZoDialogRecommendLoadListener();
				if (loadListenerFromService != null) {
					// The dialog's listener is given only the service items, not the combined
					// list.
					loadListenerFromService.onLoadedRecommendItems(recommendedItemsFromService);
				}
			}

			@Override
			public void onCancelled(Throwable e) {
				// A cancel or failure is treated as an empty service result. The local items alone
				// fill the slots, and the empty-state view is shown only if the local list is also
				// empty.
				recommendServiceLodeState.setIsLoaded(true);
				recommendedItemsFromService = new ArrayList<RecommendItem>();
				recommendServiceLodeState.setRecommendItems(recommendedItemsFromService);
				BriroZoDialog.BriroZoDialogRecommendLoadListener loadListenerFromService = recommendServiceLodeState.getOnBriroZoDialogRecommendLoadListener();
				if (loadListenerFromService != null) {
					loadListenerFromService.onLoadedRecommendItems(recommendedItemsFromService);
				}
				
				View view = getView(context);
				View recommendProgress = view.findViewById(R.id.recommend_progress);
				recommendProgress.setVisibility(View.INVISIBLE);
				if (!recommendedItemsFromLocal.isEmpty()) {
					setRecommendAppViews(recommendedItemsFromLocal, recommendedItemsFromLocal.size());
				} else {
					View emptyView = view.findViewById(R.id.recommend_items_nothing);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			
			// Fills the remaining recommendation slots in order, at most five
			private void setRecommendAppViews(List<RecommendItem> recommendItems, int maxViewSetCount) {
				// Both callers pass the list size as the limit. For example, 8 items give min(5,
				// min(8, 8)) = 5 slots, and 3 items fill 3 slots and leave 2 hidden.
				int setCount = Math.min(5, Math.min(recommendItems.size(), maxViewSetCount));
				
				for (int i = 0; i < setCount; i++) {
					RecommendItem item = recommendItems.get(i);
					
					// Always takes the current front slot. Filled slots have already been removed,
					// so index 0 is the next empty one.
					IconLabelView iconLabelView = recommendedViews.get(0);
					
					boolean isSuccess = setRecommendAppView(context, item, iconLabelView);
					
					// setRecommendAppView returns true in every case here. So each pass uses up
					// one slot, and the next item goes into the following view.
					if (isSuccess) {
						recommendedViews.remove(0);
					}
				}
			}
		});
		loader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
	}
	
	/**
	 * Shows one slot and stores its item in the view's tag. A click then turns that item into a
	 * shortcut and sends it to changeListener with false, unlike the origin row, which sends true.
	 */
	private boolean setRecommendAppView(final Context context, RecommendItem recommendItem, IconLabelView iconLabelView) {
		iconLabelView.setVisibility(View.VISIBLE);
		
		final RecommendItem item = recommendItem;
		iconLabelView.setTag(item);
		
		iconLabelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item is read back from the tag at click time rather than from the captured
				// variable.
				RecommendItem recommendItem = (RecommendItem)v.getTag();
				changeListener.onChangeItem(recommendItem.convertToShortcut(), false);
			}
		});
		
		ObvaTorUtils.updateIconLabelView(context, iconLabelView);
		
		return true;
	}

}
