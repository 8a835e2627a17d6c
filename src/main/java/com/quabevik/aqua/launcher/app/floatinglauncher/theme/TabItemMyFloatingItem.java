/*
 * A tab that lists the user's own floating themes. When the user is logged in and the network is
 * up, it loads them through a UserFloatingThemeLoader, four to a row. Otherwise it loads local
 * themes, shows at most four of them one per row, and appends a login row. Results go into a
 * paging adapter that is also the scroll listener, and taps move the check mark and report the
 * theme to the callback. Each call to loadMyFloatingItems hides the list, shows progress and
 * starts a fresh load on the general executor.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingItemLoaderTask;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingLoaderResult;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.FloatingThemeItemLoader;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalFloatingThemeLoader;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.UserFloatingThemeLoader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class TabItemMyFloatingItem implements TabItem {
	
	/**
	 * Page index requested on the first load.
	 */
	private static final int INITIAL_PAGE_INDEX = 0;
	private final Context context;
	private FloatingItemChangeCallback callback;
	private LoadFloatingThemeIconAdapter loadFloatingThemeIconAdapter;
	private final View mainView;
	private ListView listView;
	private final View progress;

	public TabItemMyFloatingItem(Context context, FloatingItemChangeCallback callback) {
		this.context = context;
		this.callback = callback;
		mainView = LayoutInflater.from(context).inflate(R.layout.floating_theme_listview, null, false);
		listView = (ListView) mainView.findViewById(R.id.listview);
		progress = mainView.findViewById(R.id.progress);
	}

	public void loadMyFloatingItems() {
		// Alpha starts at zero so the list fades in once results arrive.
		listView.setAlpha(0f);
		listView.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		LauncherApplication launcherApplication = LauncherApplication.getInstance();
		// Counts as logged in only when the network is also available, so a signed-in user who is
		// offline gets local themes and the login row.
		final boolean isLoggedIn = launcherApplication.getHomepackbuzzClient().isLoggedIn() 
				&& LauncherApplication.isNetworkAvailable(context);
		final FloatingThemeItemLoader loader;
		if (isLoggedIn) {
			loader = new UserFloatingThemeLoader(launcherApplication.getUserInfo());
		} else {
			loader = new LocalFloatingThemeLoader();
		}
		FloatingItemLoaderTask task = new FloatingItemLoaderTask(context, loader, INITIAL_PAGE_INDEX,
				new FloatingItemLoaderTask.Listener() {
					// Kept inside the listener, so each load has its own selection, shared by
					// onComplete and the click listener below.
					private FloatingListThemeItem currentSelectedItem;

					@Override
					public void onComplete(FloatingLoaderResult result) {
						if (result == null) {
							// A null result leaves the progress indicator showing and the list
							// hidden.
							return;
						}
						int totalPageCount = result.getTotalPageCount();
						final List<FloatingListThemeItem> itemList = result.getItemList();
						final View.OnClickListener itemClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tag = v.getTag();
								if (tag instanceof FloatingListThemeItem) {
									FloatingListThemeItem floatingListThemeItem = (FloatingListThemeItem) tag;
									// Unchecking the previous item first keeps at most one item
									// checked before the rows rebind.
									if (currentSelectedItem != null) {
										currentSelectedItem.setChecked(false);
									}
									currentSelectedItem = floatingListThemeItem;
									currentSelectedItem.setChecked(true);
									loadFloatingThemeIconAdapter.notifyDataSetChanged(); 
									callback.onIconChanged(floatingListThemeItem);
								}
							}
						};
						List<FloatingListThemeItem> floatingThemeItemList = new ArrayList<FloatingListThemeItem>(itemList);
						long currentId = FloatingPrefs.FLOATING_CURRENT_THEME_ID.getValue(context);
						List<FloatingRowItem> rowItemList;
						// The logged-in path puts four icons per row with no badges, using the
						// full result list.
						if (isLoggedIn) {
							rowItemList = LoadFloatingThemeIconAdapter.createItemList(context, floatingThemeItemList, itemClickListener, 4, false, currentId);
						} else {
							// The local path keeps at most four themes. For example, six local
							// themes become four rows of one icon each, followed by the login row.
							int visibleSize = Math.min(4, itemList.size());
							floatingThemeItemList = floatingThemeItemList.subList(0, visibleSize);
							rowItemList = LoadFloatingThemeIconAdapter.createItemList(context, floatingThemeItemList, itemClickListener, 1, false, currentId);
							rowItemList.add(new RowItemLoginItem());
						}
						// The search runs over the possibly trimmed list, so in local mode a
						// current theme beyond the first four leaves nothing selected.
						long currentItemId = FloatingPrefs.FLOATING_CURRENT_THEME_ID.getValue(context);
						for (FloatingListThemeItem item : floatingThemeItemList) {
							if (item.getId() == currentItemId) {
								currentSelectedItem = item;
								break;
							}
						}
						// The adapter is given every row type it may hold, including the login
						// row, and is assigned before the list is shown because the click listener
						// uses this field.
						loadFloatingThemeIconAdapter = new LoadFloatingThemeIconAdapter(context, loader, totalPageCount, false, RowItemThemeIcons.class, RowItemLoginItem.class, RowItemLoadingItem.class);
						loadFloatingThemeIconAdapter.setItemClickListener(itemClickListener);
						loadFloatingThemeIconAdapter.append(rowItemList);
						listView.setAdapter(loadFloatingThemeIconAdapter);
						listView.setOnScrollListener(loadFloatingThemeIconAdapter);
						listView.setVisibility(View.VISIBLE);
						listView.animate().alpha(1f).setDuration(1000).start();
						progress.setVisibility(View.INVISIBLE);
					}
				});

		task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
	}

	@Override
	public View getView(Context context) {
		return mainView;
	}

	@Override
	public void init(Context context) {
		// Each init call starts a new load and replaces the adapter.
		loadMyFloatingItems();
	}
	
	@Override
	public CharSequence getTitle(Context context) {
		return context.getResources().getString(R.string.quick_access_my_tab_title);
	}
}
