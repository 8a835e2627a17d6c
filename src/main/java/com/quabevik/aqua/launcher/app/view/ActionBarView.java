/*
 * Implements a title bar as a FrameLayout. It inflates a fixed layout that holds an icon, a title,
 * a menu button and a background view, then optionally adds a custom content view named in the XML
 * attributes. Menu items collect in a list that becomes a popup list only when showMenu runs, so
 * the listener is told when the menu is shown, when it is dismissed and when an item is clicked. A
 * caller-supplied view can temporarily replace the original content and the menu button, then be
 * removed again. Touches on the bar are always consumed.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView extends FrameLayout {
	
	/**
	 * Holds either resource ids or a ready drawable and string; ids are resolved on first request
	 * and cached in the fields, so later calls ignore the context passed in.
	 */
	public static class MenuItem {
		private int iconResId = 0;
		private int textResId = 0;
		
		private Drawable icon;
		private String titleText;
		
		public MenuItem(int iconResId, int textResId) {
			this.iconResId = iconResId;
			this.textResId = textResId;
		}
		public MenuItem(Drawable icon, String titleText) {
			this.icon = icon;
			this.titleText = titleText;
		}
		
		/**
		 * Loads the drawable only when built from a nonzero id and nothing is cached yet; an item
		 * built from a drawable returns that drawable, which may be null.
		 */
		public Drawable getIconDrawable(Context context) {
			if (iconResId != 0 && icon == null)
				icon = context.getResources().getDrawable(iconResId);
			return icon;
		}
		/**
		 * Same lazy rule as the icon: with id 0 the string given to the other constructor is
		 * returned unchanged, null included.
		 */
		public String getTitleText(Context context) {
			if (textResId != 0 && titleText == null)
				titleText = context.getResources().getString(textResId);
			return titleText;
		}
	}
	/**
	 * Callbacks fire on the UI thread from showMenu, from the popup's item click and from its
	 * dismissal.
	 */
	public static interface MenuListener {
		public void onShowMenu();
		public void onDismissMenu();
		public void onClickMenuItem(MenuItem menuItem);
	}
	
	private ListPopupWindow menuPopup;
	/**
	 * Insertion order is the order shown in the popup, and duplicates are kept.
	 */
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * Rows look up views with ids title and icon and skip whichever one the layout lacks.
	 */
	private int menuItemLayoutResId = R.layout.action_bar_list_menu_row;
	private Drawable menuDivider;
	private MenuListener menuListener;
	
	private TextView titleView;
	private ImageView iconView;
	private ImageView menuButton;
    private View background;

    private View originalContentView;
    private View overwrittenContentView;
	
	public ActionBarView(Context context) {
		this(context, null);
	}
	
	public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * init runs before the attributes are read, so the icon and title views already exist when
	 * setIcon and setTitle are called.
	 */
	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar, defStyle, 0);
		int iconResId = ta.getResourceId(R.styleable.CustomActionBar_icon, 0);
		int titleResId = ta.getResourceId(R.styleable.CustomActionBar_title, 0);
		int resId = ta.getResourceId(R.styleable.CustomActionBar_custom_view, 0);
		
		Resources res = getResources();
		if (resId != 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without attaching so the view can be kept as originalContentView; it is
            // then added last, above the built-in layout.
            originalContentView = inflater.inflate(resId, this, false);
            addView(originalContentView);
		}
        if (iconResId != 0)
            setIcon(res.getDrawable(iconResId));
        if (titleResId != 0)
            setTitle(res.getString(titleResId));
        
        // The TypedArray is recycled only after every attribute has been read.
        ta.recycle();
	}
	
	private void init() {
		setupViews();
	}

	private void setupViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.action_bar, this);
		iconView = (ImageView)findViewById(R.id.icon);
		
		titleView = (TextView)findViewById(R.id.title);
		
		menuButton = (ImageView)findViewById(R.id.menu_button);
		// Starts disabled, so clicks do nothing until setMenuEnabled(true) is called.
		menuButton.setEnabled(false);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		this.menuPopup = new ListPopupWindow(getContext());
		menuPopup.setModal(true);
		menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (menuListener != null)
					menuListener.onClickMenuItem((MenuItem) parent.getItemAtPosition(position));
				// Dismissing here also fires onDismissMenu through the dismiss listener, after
				// onClickMenuItem.
				hideMenu();
			}
		});
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (menuListener != null)
					menuListener.onDismissMenu();
			}
		});
		
        this.background = findViewById(R.id.actionbar_background);
        // The preference is read as a percentage of transparency: a value of 30 gives alpha 1 - 30
        // * 0.01 = 0.7.
        background.setAlpha(1 - HomePrefs.APPDRAWER_TRANSPARENCY.getValue(getContext()) * 0.01f);
	}
	
/******************************************* apis *******************************************************/	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
	
	public void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
	}
	
	public void addMenuItems(MenuItem[] menuItems) {
		for(MenuItem item : menuItems) 
			addMenuItem(item);
	}
	public void addMenuItem(MenuItem menuItem) {
		menuItems.add(menuItem);
	}
	public void removeAllMenuItems() {
		menuItems.clear();
	}

	public void showMenu() {
		// A copy of the list is handed to the adapter, so items added or removed later show up
		// only on the next showMenu; layout id 0 is passed because getView inflates its own rows.
		menuPopup.setAdapter(new ArrayAdapter<MenuItem>(getContext(), 0, new ArrayList<MenuItem>(menuItems)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(menuItemLayoutResId, parent, false);
				MenuItem item = getItem(position);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				if (title != null) title.setText(item.getTitleText(getContext()));
				if (icon != null) icon.setImageDrawable(item.getIconDrawable(getContext()));
				return convertView;
			}
		});
		menuPopup.setAnchorView(menuButton);
		menuPopup.setHorizontalOffset(getResources().getDimensionPixelSize(R.dimen.custom_action_bar_menu_x_offset));
		menuPopup.setVerticalOffset(0);
		menuPopup.show();
		// The divider is set after show() because ListPopupWindow creates its list view only when
		// first shown.
		if (menuDivider != null)
			menuPopup.getListView().setDivider(menuDivider);
		if (menuListener != null)
			menuListener.onShowMenu();
	}

	public void hideMenu() {
		menuPopup.dismiss();
	}
	
	public boolean isShowingMenu() { 
		return menuPopup.isShowing(); 
	}
	
	/**
	 * Inflates straight into the bar; unlike the attribute path, the result is not kept as
	 * originalContentView, so overwriteContentView does not hide it.
	 */
	public void setContentView(int resId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(resId, this);
	}

	public void setMenuItemResId(int itemResId) {
		this.menuItemLayoutResId = itemResId;
	}
	public void setMenuItemDivider(int dividerResId) {
		this.menuDivider = getResources().getDrawable(dividerResId);
	}
	
	/**
	 * INVISIBLE keeps the hidden views' layout space. restoreOriginalContentView removes only the
	 * view passed in the latest call.
	 */
	public void overwriteContentView(View contentView) {
	    if (originalContentView != null) originalContentView.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.INVISIBLE);

	    overwrittenContentView = contentView;
        addView(overwrittenContentView);
	}
	
	public void restoreOriginalContentView() {
        removeView(overwrittenContentView);
        if (originalContentView != null) originalContentView.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Returning true stops touches on the bar from reaching views underneath it.
	    return true;
	}
	
	public void setMenuEnabled(boolean enabled) {
		menuButton.setEnabled(enabled);
	}
	
	/**
	 * alpha runs from 0 to 1; the animated path uses the view animator's default duration.
	 */
	public void setBackgroundAlpha(float alpha, boolean animation) {
		if (animation) background.animate().alpha(alpha).start();
		else background.setAlpha(alpha);
	}
	
	public void setBackgroundTransparent() {
		// Clears the background view's color but leaves its alpha as it was.
		background.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public View getMenuButton() {
		return menuButton;
	}
	
}
