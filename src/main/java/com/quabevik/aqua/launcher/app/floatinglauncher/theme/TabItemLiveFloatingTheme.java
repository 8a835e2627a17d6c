/*
 * A tab that lists online floating themes four to a row, loading the first page on the network
 * executor through a LiveThemeLoader. When results arrive it finds the current theme, using the
 * saved id or an id preset by setPreDefinedItemId, and reports it to the callback. It then builds
 * a paging adapter that also serves as the scroll listener, and scrolls to the row holding that
 * theme. A tap moves the check mark to the tapped theme and reports it. With no network or a null
 * result, an error view is shown, and tapping it retries.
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
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LiveThemeLoader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.art.ActivityResultTemplateFragmentActivity;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class TabItemLiveFloatingTheme implements TabItem {

	/**
	 * Page index requested on the first load.
	 */
	private static final int FIRST_INDEX = 0;
	private final ActivityResultTemplateFragmentActivity context;
	private FloatingItemChangeCallback callback;
	private LoadFloatingThemeIconAdapter loadFloatingThemeIconAdapter;
	private final View mainView;
	private ListView listView;
	/**
	 * -1 means no preset; any other value overrides the saved current theme id when the selected
	 * item is chosen.
	 */
	private long preDefinedItemId = -1;
	private final View progress;

	public TabItemLiveFloatingTheme(ActivityResultTemplateFragmentActivity context, FloatingItemChangeCallback callback) {
		this.context = context;
		this.callback = callback;
		mainView = LayoutInflater.from(context).inflate(R.layout.floating_theme_listview, null, false);
		listView = (ListView) mainView.findViewById(R.id.listview);
		progress = mainView.findViewById(R.id.progress);
	}

	private void init() {
		// Connectivity is checked before anything is shown, so no load starts offline.
		if (!LauncherApplication.isNetworkAvailable(context)) {
			showNetworkErrorView();
			return;
		}
		progress.setVisibility(View.VISIBLE);
		FloatingItemLoaderTask itemLoaderTask = new FloatingItemLoaderTask(context, new LiveThemeLoader(), FIRST_INDEX,
				new FloatingItemLoaderTask.Listener() {
					// Kept inside the listener, so each load has its own selection, shared by
					// onComplete and the item click listener below.
					private FloatingListThemeItem currentSelectedItem;

					@Override
					public void onComplete(FloatingLoaderResult result) {
						if (result == null) {
							showNetworkErrorView();
							return;
						}
						List<FloatingListThemeItem> itemList = result.getItemList();
						long currentItemId = FloatingPrefs.FLOATING_CURRENT_THEME_ID.getValue(context);
						if (preDefinedItemId != -1)
							currentItemId = preDefinedItemId;

						// If no item matches, currentSelectedItem stays null and the callback
						// receives null.
						for (FloatingListThemeItem item : itemList) {
							if (item.getId() == currentItemId) {
								currentSelectedItem = item;
								break;
							}
						}

						callback.onIconChanged(currentSelectedItem);
						final View.OnClickListener itemClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tag = v.getTag();
								if (tag instanceof FloatingListThemeItem) {
									FloatingListThemeItem floatingThemeItem = (FloatingListThemeItem) tag;
									// The old selection is unchecked before the new one is
									// checked, so at most one item stays checked.
									// notifyDataSetChanged then makes the rows rebind and redraw
									// their check marks.
									if (currentSelectedItem != null) {
										currentSelectedItem.setChecked(false);
									}
									currentSelectedItem = floatingThemeItem;
									currentSelectedItem.setChecked(true);
									loadFloatingThemeIconAdapter.notifyDataSetChanged();
									callback.onIconChanged(floatingThemeItem);
								}
							}
						};
						// Rows are built from a copy of the result list.
						List<FloatingListThemeItem> floatingThemeItemList = new ArrayList<FloatingListThemeItem>(itemList);
						// Four icons per row with badges shown.
						List<FloatingRowItem> rowItemList = LoadFloatingThemeIconAdapter.createItemList(context, floatingThemeItemList, itemClickListener, 4, true, currentItemId);

						int totalPageCount = result.getTotalPageCount();
						// Assigned here, before the list is shown, because the click listener
						// above calls notifyDataSetChanged on this field.
						loadFloatingThemeIconAdapter = new LoadFloatingThemeIconAdapter(context, new LiveThemeLoader(), totalPageCount, true, RowItemThemeIcons.class, RowItemLoadingItem.class);
						loadFloatingThemeIconAdapter.setItemClickListener(itemClickListener);
						loadFloatingThemeIconAdapter.append(rowItemList);
						listView.setAdapter(loadFloatingThemeIconAdapter);
						listView.setOnScrollListener(loadFloatingThemeIconAdapter);
						listView.setVisibility(View.VISIBLE);
						listView.animate().alpha(1f).setDuration(1000).start();
						progress.setVisibility(View.INVISIBLE);
						// The row index is the item index divided by 4; for example, item 9 lands
						// in row 2. The scroll is posted so it runs on a later turn of the UI
						// thread, after the adapter has been set.
						int index = itemList.indexOf(currentSelectedItem);
						if (index != -1) {
							final int position = index / 4;
							listView.post(new Runnable() {
								@Override
								public void run() {
									listView.smoothScrollToPosition(position);
								}
							});
						}
					}
				});

		itemLoaderTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
	}

	private void showNetworkErrorView() {
		// Hides the list and progress. A tap hides this view and runs init again, which shows it
		// again if the device is still offline.
		final View networkErrorView = mainView.findViewById(R.id.network_unavailable);
		networkErrorView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		networkErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkErrorView.setVisibility(View.GONE);
				init();
			}
		});
	}

	@Override
	public View getView(Context context) {
		return mainView;
	}

	@Override
	public void init(Context context) {
		init();
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getResources().getString(R.string.floating_theme_tap_floating_icons);
	}

	/**
	 * Affects the selection only if it is set before a load completes.
	 */
	public void setPreDefinedItemId(long preDefinedItemId) {
		this.preDefinedItemId = preDefinedItemId;
	}

}
