/*
 * Shows the app drawer's settings menu as a popup in a PopupLayerView, lists ActionBarView menu
 * items, and passes picks and show or dismiss events to a MenuListener. setPopupLayerView must
 * come before setupViews, which inflates the popup and its list and wires up key and click
 * handling. Until setupViews runs, showMenu and hideMenu do nothing and isShowingMenu reports
 * false. Each showMenu builds a new list adapter, so items added or removed since the last show
 * appear.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.ActionBarView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.ArrayList;
import java.util.List;

public class AppDrawerSettingsMenuController {

	private Context context;
	private ActionBarView.MenuListener menuListener;
	private List<ActionBarView.MenuItem> menuItems = new ArrayList<ActionBarView.MenuItem>();
	private PopupLayerView.Popup popup;
	private ListView menuListView;
	private PopupLayerView popupLayerView;
	/**
	 * -1 means rows use the default action_bar_list_menu_row layout.
	 */
	private int menuItemLayoutResId = -1;

	public AppDrawerSettingsMenuController(Context context) {
		super();
		this.context = context;
	}

	public void setPopupLayerView(PopupLayerView popupLayerView) {
		this.popupLayerView = popupLayerView;
	}
	
	public void setMenuListener(ActionBarView.MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void addMenuItems(ActionBarView.MenuItem[] menuItems) {
		for (ActionBarView.MenuItem menuItem : menuItems) {
			addMenuItem(menuItem);
		}
	}

	public void addMenuItem(ActionBarView.MenuItem menuItem) {
		this.menuItems.add(menuItem);
	}

	public void removeAllMenuItems() {
		this.menuItems.clear();
	}

	public void showMenu() {
		if (this.popup != null) {
			setMenuAdapter();
			this.popup.show();
		}
	}

	public void hideMenu() {
		if (this.popup != null) {
			this.popup.dismiss();
		}
	}

	public boolean isShowingMenu() {
		return this.popup != null ? this.popup.isShown() : false;
	}
	
	public void setMenuItemResId(int resId) {
		this.menuItemLayoutResId = resId;
	}
	
	public void setupViews() {
		View popupContainer = LayoutInflater.from(context).inflate(R.layout.appdrawer_settings, this.popupLayerView, false);
		this.popup = this.popupLayerView.createPopup(popupContainer);

		// These callbacks call menuListener without a null check, so a listener has to be set
		// before the popup is first shown or dismissed.
		this.popup.addListener(new PopupLayerView.EmptyPopupListener() {
			@Override
			public void onShow() {
				menuListener.onShowMenu();
			}
			
			@Override
			public void onDismiss() {
				menuListener.onDismissMenu();
			}
		});
		
		this.popup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// The menu key is consumed on both the down and the up event so nothing else
				// reacts to it, but the popup is cancelled only on the up event, once per press.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						popup.cancel();
					}
					consumed = true;
				}
				return consumed;
			}
		});

		menuListView = (ListView)popupContainer.findViewById(R.id.more_menu_list);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with menuItems because the adapter is built over this same
				// list; the menu closes after every pick, whether or not a listener is set.
				ActionBarView.MenuItem menuItem = menuItems.get(position);
				if (menuListener != null)
					menuListener.onClickMenuItem(menuItem);
				hideMenu();
			}
		});
	}
	
	public void setMenuAdapter() {
		// Resource 0 is passed because getView inflates its own row layout and never uses the
		// ArrayAdapter default.
		menuListView.setAdapter(new ArrayAdapter<ActionBarView.MenuItem>(context, 0, menuItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(menuItemLayoutResId == -1 ? R.layout.action_bar_list_menu_row : menuItemLayoutResId, parent, false);
				}

				TextView title = (TextView)convertView.findViewById(R.id.title);
				ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
				ActionBarView.MenuItem menuItem = menuItems.get(position);
				String menuTitleText = menuItem.getTitleText(getContext());
				Drawable iconDrawable = menuItem.getIconDrawable(getContext());

				// Rows whose layout lacks a title or icon view skip that part; a null title or
				// icon sets its view to GONE so the row closes up around it.
				if (title != null) {
					if (menuTitleText != null) {
						title.setVisibility(View.VISIBLE);
						title.setText(menuTitleText);
					} else {
						title.setVisibility(View.GONE);
					}
				}
				if (icon != null) {
					if (iconDrawable != null) {
						icon.setVisibility(View.VISIBLE);
						icon.setImageDrawable(iconDrawable);
					} else {
						icon.setVisibility(View.GONE);
					}
				}

				return convertView;
			}
		});
	}
}
