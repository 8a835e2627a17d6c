/*
 * Frame layout used as an action bar with an optional popup menu. The constructor reads the
 * menuAnchor attribute, and onFinishInflate builds the menu only when that attribute is set. It
 * makes a focusable popup list from action_bar_menu and wires key, dismiss, anchor-click and
 * item-click listeners to it. setContentView inflates any other layout straight into the bar.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.appwidget.view.BezelItemClickListener;
import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionBarView2 extends FrameLayout {

    /**
     * Serves as defStyleAttr both for the superclass and for obtainStyledAttributes; 0 means no
     * theme attribute is consulted.
     */
    public static final int defaultFlag = 0;
    /**
     * menuPopup and menuList stay null unless onFinishInflate finds a nonzero anchorViewId.
     */
    public PopupWindow menuPopup;
    public ListView menuList;

    /**
     * Plain holder for one menu item. A default entry has icon and title resource ids 0 and no flag.
     */
    public static class MenuEntry {
        public int iconResId;
        public int titleResId;

        public PrefsHelper.BoolKey flag = null;

        public MenuEntry() {
            this(0, 0);
        }

        public MenuEntry(int iconResId, int titleResId) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }
    }

    public List<MenuEntry> menuItems = new ArrayList<>();
    /**
     * Resource id taken from menuAnchor; it is 0 when the attribute is absent, which skips the
     * menu setup.
     */
    public int anchorViewId;

    public ActionBarView2(Context context, AttributeSet attrs) {
        super(context, attrs, defaultFlag);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView2, defaultFlag, 0);
        anchorViewId = a.getResourceId(R.styleable.ActionBarView2_menuAnchor, 0);
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (anchorViewId != 0) {
            // Looked up among this view's descendants and may be null; in that case the popup is
            // still built and only the anchor click handler is skipped.
            final View anchor = findViewById(anchorViewId);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.action_bar_menu, null);
            menuList = (ListView) view.findViewById(R.id.more_menu_list);
            int width = getResources().getDimensionPixelSize(R.dimen.custom_action_bar_menu_width);
            // The width comes from a dimension resource and the height wraps the list; being
            // focusable lets the popup take key events.
            menuPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true/* focusable */);
            menuPopup.setTouchable(true);
            menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_simple_transparent));
            View contentView = menuPopup.getContentView();
            contentView.setOnKeyListener(new MenuKeyListener(this, 0));
            menuPopup.setOnDismissListener(new DismissListener(anchor, 0));

            if (anchor != null) {
                anchor.setOnClickListener(new ViewClickDispatcher(this, 23));
            }

            menuList.setOnItemClickListener(new BezelItemClickListener(this, 1));
        }
    }

    /** An action shown on the bar, handed to ActionListener.onActionItemClick. */
    public static class ActionItem {
    }

    /** Callbacks of a screen that hosts the bar: back, title and action taps. */
    public static interface ActionListener {
        void onBackClick();
        void onTitleClick();
        void onActionItemClick(ActionItem item);
    }

    public static interface MenuListener {
        void onMenuOpened();
        void onMenuClosed();
        void onMenuItemSelected(MenuEntry entry);
    }

    /**
     * Inflates with this view as the attached root, so the layout's views are added after the
     * existing children.
     */
    public void setContentView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this);
    }
}
