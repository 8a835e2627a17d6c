/*
 * Shows a folder's children in a four-column grid under the folder title, with the close control
 * wired to the caller's listener. onFinishInflate must run first: it inflates the detail layout
 * into this view and finds the grid. showFolder then fills the grid through FolderIconAdapter and
 * sizes it to at most three rows, turning on paging and the indicator past twelve items. The
 * adapter builds each cell's icon and label from a shortcut or nested folder, and refresh rebinds
 * the cells it already holds.
 */
package com.quabevik.aqua.launcher.app;

import app.folder.FolderIconDrawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PageIndicatorView;
import com.quabevik.aqua.launcher.view.PagedView;

import java.util.ArrayList;
import java.util.List;

public class CpiFolderView extends FrameLayout {
	public FixedGridAdapterView gridView;

	public CpiFolderView(Context context) {
		super(context);
	}

	public CpiFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CpiFolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showFolder(Folder folder, FixedGridAdapterView.OnListItemClickListener itemListener, OnClickListener emptyAreaClickListener) {
		((TextView)findViewById(R.id.folder_title)).setText(folder.getTitle());
		findViewById(R.id.close).setOnClickListener(emptyAreaClickListener);
		
		// The children are copied into a new list, so the adapter holds a snapshot; children added
		// to the folder later appear only after showFolder runs again.
		List<AbsItem> childIcons = new ArrayList<AbsItem>();
		for (AbsItem item : folder.children(AbsItem.class))
			childIcons.add(item);

		FolderIconAdapter adapter = new FolderIconAdapter(getContext(), 0, childIcons);

		// 4 columns, at most 3 visible rows
		int rows = adapter.getCount() / 4 + (adapter.getCount() % 4 != 0 ? 1 : 0);
		// Ceiling of count / 4, clamped to 1..3: 0 items gives 1 row, 9 items gives 2 + 1 = 3, and
		// 13 items gives 4, shown as 3.
		int rowToShow = Math.min(3, Math.max(rows, 1));

		PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.indicator);
		PagedView pages = (PagedView) findViewById(R.id.pages);
		// More than 12 items no longer fit one 3×4 page, so the indicator shows and paging
		// scrolls; otherwise both stay off.
		if (adapter.getCount() > 4 * 3) {
			pageIndicatorView.setVisibility(View.VISIBLE);
			pages.setScrollingEnabled(true);
		} else {
			pageIndicatorView.setVisibility(View.GONE);
			pages.setScrollingEnabled(false);
		}
		
		gridView.setOnListItemClickListener(itemListener);
		gridView.setGridSize(rowToShow, 4);
		gridView.setPageIndicatorView((PageIndicatorView)findViewById(R.id.indicator));
		gridView.setListAdapter(adapter);

		ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
		// Height follows the visible rows, e.g. 2 rows gives twice the one-line height;
		// setLayoutParams makes the new height take effect.
		gridParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.cpi_folder_one_line_height) * rowToShow;
		gridView.setLayoutParams(gridParams);
		gridView.invalidate();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The layout is attached to this view; gridView is null until this runs, so showFolder and
		// refresh fail if called earlier.
		LayoutInflater.from(getContext()).inflate(R.layout.cpi_folder_detailview, this, true);
		gridView = (FixedGridAdapterView) findViewById(R.id.cpi_grid_adapter_view);
		// A null listener still marks this view clickable, so taps on the panel's empty area are
		// consumed here instead of reaching views beneath.
		setOnClickListener(null);
	}

	public class FolderIconAdapter extends ArrayAdapter<AbsItem> {
		public FolderIconAdapter(Context context, int resource, List<AbsItem> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			IconLabelView v;
			// Reuses a recycled cell when given; every cell must be an IconLabelView, as both
			// casts assume.
			if (convertView != null) {
				v = (IconLabelView) convertView;
			} else {
				v = (IconLabelView) LayoutInflater.from(context).inflate(R.layout.cpi_folder_child_icon, parent, false);
			}

			AbsItem child = getItem(position);
			if (child instanceof ShortcutItem) {
				ShortcutItem shortcutItem = (ShortcutItem) child;
				// A fake shortcut gets a drawable built from its fake icon in download style
				// instead of its own icon.
				Drawable iconDrawable = shortcutItem.isFake() ? new FakeAppIconDrawable(getContext(), shortcutItem.getFakeIcon(), FakeAppIconDrawable.FakeType.DownloadApp) : shortcutItem.getIcon();
				v.setIcon(iconDrawable);
				v.setText(shortcutItem.getTitle());
				v.setTag(shortcutItem);
			} else if (child instanceof Folder) {
				Folder folderItem = (Folder) child;
				FolderIconDrawable fakeIcon = new FolderIconDrawable(context);
				fakeIcon.attachFolder(folderItem);
				v.setIcon(fakeIcon);
				v.setText(folderItem.getTitle());
				v.setTag(folderItem);
			}

			// Whichever branch ran, the tag ends as the child item, and updateView runs after icon
			// and text are set.
			v.setTag(child);
			v.updateView();

			return v;
		}
	}

	/**
	 * Valid only after showFolder has set the adapter; it rebinds the copied child list, so
	 * changes to those same items show, but added or removed children don't.
	 */
	public void refresh() {
		FolderIconAdapter adapter = (FolderIconAdapter) gridView.getListAdapter();
		adapter.notifyDataSetChanged();
	}
}
