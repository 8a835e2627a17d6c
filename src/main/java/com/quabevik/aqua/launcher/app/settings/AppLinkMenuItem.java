/*
 * Shows a settings-list row that reports whether an app is linked and lets the user pick a
 * different app. Subclasses supply the title, linked state, icon, description text and colour, and
 * setupView binds them into the row that inflateView creates. A click opens the shared add-app
 * popup through the wrapper. The subclass's onAppItemChanged then decides whether the picked item
 * is accepted and the popup closed.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;

public abstract class AppLinkMenuItem implements AbsSettingsIndexActivity.AbsMenuItem {
	
	/**
	 * Shared popup host; each click on this row replaces the selection listener installed on it.
	 */
	private AddAppPopupViewWrapper addAppPopupViewWrapper;
	
	public AppLinkMenuItem(AddAppPopupViewWrapper addAppPopupViewWrapper) {
		this.addAppPopupViewWrapper = addAppPopupViewWrapper;
	}
	
	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.settings_list_app_link_row, parent, false);
	}

	@Override
	public void setupView(ViewGroup parent, View convertView,
			AbsSettingsIndexActivity.AbsMenuItem absMenuItem) {
		Context context = parent.getContext();
		ImageView linkIndicatorView = (ImageView)convertView.findViewById(R.id.link_indicator);
		ImageView linkIconView = (ImageView)convertView.findViewById(R.id.link_icon);
		TextView titleView = (TextView)convertView.findViewById(R.id.title);
		TextView linkDescriptionView = (TextView)convertView.findViewById(R.id.link_description);
		View dimLayer = convertView.findViewById(R.id.dim_layer);

		titleView.setText(getTitle(context));
		
		// The indicator's selected state carries the linked flag, so the row layout's selector
		// decides how linked and unlinked rows look.
		linkIndicatorView.setSelected(isLinked(context));
		linkIconView.setImageDrawable(getLinkDrawable(context));
		
		linkDescriptionView.setText(getLinkDescription(context));
		linkDescriptionView.setTextColor(getLinkDescriptionColor(context));
		
		boolean enabled = isEnabled(context);
		// A row that is not enabled is still shown; the dim layer is made visible on top of it
		// instead.
		dimLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	
	private void handleChangeApp(final ListView listView, final View v) {
		final Context context = listView.getContext();
		
		// The listener stays installed until a non-null item is accepted, so a rejected choice
		// leaves the popup open for another pick. It is cleared before hiding so later selections
		// no longer reach this row.
		addAppPopupViewWrapper.setOnItemSelectedListener(new AddFloatingAppPopupView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AbsItem item) {
				
				if (item != null && onAppItemChanged(context, listView, item)) {
					addAppPopupViewWrapper.setOnItemSelectedListener(null);
					addAppPopupViewWrapper.hideAddAppPopup();
				}
			}
		});
		addAppPopupViewWrapper.showAddAppsPopup();
	}
	
	/**
	 * Returning true accepts the item and closes the popup; returning false keeps the popup open.
	 */
	protected abstract boolean onAppItemChanged(Context context, ListView listView, AbsItem item);

	@Override
	public void onClick(ListView listView, View itemView) {
		handleChangeApp(listView, itemView);
	}
	
	protected abstract String getTitle(Context context);
	
	protected abstract boolean isLinked(Context context);
	
	protected abstract Drawable getLinkDrawable(Context context);
	
	protected abstract String getLinkDescription(Context context);
	
	protected abstract int getLinkDescriptionColor(Context context);
	
}
