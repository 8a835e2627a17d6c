/*
 * A popup menu that lists Items in a ListView; a row click passes the window, the position and the
 * item at that position to the Listener. The constructor picks either a plain adapter or one that
 * marks the item at currentSelectedItemIndex with a check drawable. It then sets the list as the
 * content, with a fixed width from resources and a wrap-content height. Item text comes from each
 * Item's getText, so a DefaultItem resolves a string resource.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevik.appwidget.R;

import java.util.List;

public class MenuPopupWindow extends PopupWindow {
	private List<Item> items;
	private ListView listView;
	private Listener listener;
	private MenuAdapter adapter;
	/**
	 * -1 marks no row; only CheckedMenuAdapter reads this value, and it does so when getView next
	 * draws a row.
	 */
	private int currentSelectedItemIndex = -1;
	
	/**
	 * Lets the anonymous click listener pass the window itself to the Listener.
	 */
	private MenuPopupWindow _this = this;
	public MenuPopupWindow(Context context, List<Item> items, Listener listener, boolean adapterviewcheck) {
		super(context);
		
		this.items = items;
		this.listener = listener;
		
		if(adapterviewcheck == false)
			adapter = new MenuAdapter(context, items);
		else
			adapter = new CheckedMenuAdapter(context, items);
		
		listView = (ListView)(LayoutInflater.from(context).inflate(R.layout.menu_popup_listview, null));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listener is called without a null check, and position indexes the list passed to
				// the constructor.
				_this.listener.onItemClick(_this, position, _this.items.get(position));
			}
		});
		listView.setDivider(context.getResources().getDrawable(R.drawable.listview_new_divider));
		setContentView(listView);
		
		setTouchable(true);
		// Focusable so the popup window can take focus while shown.
		setFocusable(true);
		setWidth((int)context.getResources().getDimension(R.dimen.menu_popup_width));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_menu_popup_window_bg));
	}
	
	public MenuAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	public void setCurrentSelectedItemIndex(int index) {
		this.currentSelectedItemIndex = index;
	}

	private class MenuAdapter extends ArrayAdapter<Item> {

		public MenuAdapter(Context context, List<Item> items) {
			// Resource 0 is passed because getView inflates its own layout instead of using the
			// base class's.
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_popup_item, parent, false);
			}
			
			Item item = getItem(position);
			convertView.setTag(item);
			
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			textView.setText(item.getText(getContext()));
			
			return convertView;
		}
	}
	
	private class CheckedMenuAdapter extends MenuAdapter {
		public CheckedMenuAdapter(Context context, List<Item> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_popup_check_item, parent, false);
			}
			Item item = getItem(position);
			convertView.setTag(item);
			
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			textView.setText(item.getText(getContext()));
			// The check drawable goes on the right of the text; other rows clear it, since a
			// recycled row may still carry it.
			if(currentSelectedItemIndex == position)
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_arrow_drawable, 0);
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			return convertView;
		}
	}
	
	public static interface Item {
		String getText(Context context);
		Object getTag();
	}
	
	public static interface Listener {
		void onItemClick(MenuPopupWindow me, int index, Item item);
	}
	
	public static class DefaultItem implements Item {
		
		private int textResId;
		private Object tag;
		
		public DefaultItem(int textResId) {
			// Items made this way have a null tag.
			this(textResId, null);
		}
		
		public DefaultItem(int textResId, Object tag) {
			this.textResId = textResId;
			this.tag = tag;
		}
		
		@Override
		public String getText(Context context) {
			return context.getString(textResId);
		}

		@Override
		public Object getTag() {
			return tag;
		}
		
	}

	
}
