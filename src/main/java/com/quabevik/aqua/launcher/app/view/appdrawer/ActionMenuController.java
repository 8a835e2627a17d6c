/*
 * Builds and shows a popup list menu on a PopupLayerView. show() inflates the menu layout into the
 * anchor, creates the popup, links its show and dismiss events to actionListener, and sets up key
 * and item-click listeners. showAt() then fills the list from items through a MenuAdapter and
 * places the popup at the given point; before show() it does nothing. The fields are public and
 * set by callers: anchor must be set before show(), and actionListener before the popup opens or
 * closes, since neither is null-checked. MenuAdapter reads items and rowLayout back from this
 * controller for every row.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.appwidget.view.KeyDismissListener;
import com.quabevik.appwidget.view.PopupItemClickListener;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuController {
    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups. Any of the three is
     * null when the row layout lacks that id, and MenuAdapter checks each one before use.
     */
    public static class MenuRowHolder {

        public final TextView title;
        public final ImageView icon;
        public final View newMark;

        public MenuRowHolder(final View view) {
            title = (TextView)view.findViewById(jp.co.weltalin.android.customlog.R.id.title);
            icon = (ImageView)view.findViewById(jp.co.weltalin.android.customlog.R.id.icon);
            newMark = view.findViewById(R.id.text_mark_new);
        }
    }


    public Context context;
    public PopupLayerView.Popup popup;
    public List<ActionBarView2.MenuEntry> items = new ArrayList<ActionBarView2.MenuEntry>();
    /**
     * -1 selects the default row layout in MenuAdapter; any other value is used as a layout
     * resource id.
     */
    public int rowLayout = -1;
    public ActionBarView2.MenuListener actionListener;
    public ListView menuList;
    public PopupLayerView anchor;


    public ActionMenuController(Context context) {
        this.context = context;
    }

    /**
     * The rect spans anchorX to anchorX + width, so the result equals layoutParams.width: anchorX
     * 40 and width 200 give 200. With no popup yet, it returns 0.
     */
    public int getPopupWidth() {
        int popupWidth = 0;
        if (this.popup != null) {
            PopupLayerView.PopupFrame frame = (PopupLayerView.PopupFrame)this.popup;
            frame.tempRect.set(frame.layoutParams.anchorX, frame.layoutParams.anchorY, frame.layoutParams.anchorX + frame.layoutParams.width, frame.layoutParams.anchorY + frame.layoutParams.height);
            popupWidth = frame.tempRect.width();
        }

        return popupWidth;
    }

    public void dismiss() {
        if (this.popup != null) {
            PopupLayerView.PopupFrame frame = (PopupLayerView.PopupFrame)this.popup;
            frame.startDismiss();
        }
    }

    public void show() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.appdrawer_settings, this.anchor, false);
        this.popup = this.anchor.createPopup(menuView);

        ((PopupLayerView.PopupFrame)this.popup).listeners.add(new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onShow() {
                ActionMenuController.this.actionListener.onMenuOpened();
            }

            @Override
            public void onDismiss() {
                ActionMenuController.this.actionListener.onMenuClosed();
            }
        });
        this.popup.setOnKeyListener(new KeyDismissListener(this, 2));

        this.menuList = (ListView)menuView.findViewById(R.id.more_menu_list);
        this.menuList.setOnItemClickListener(new PopupItemClickListener(this, 1));
    }

    public void showAt(int anchorX, int anchorY) {
        if (this.popup != null) {
            this.menuList.setAdapter(new MenuAdapter(this, context, 0, this.items));

            PopupLayerView.PopupFrame popupFrame = (PopupLayerView.PopupFrame)this.popup;
            popupFrame.layoutParams.gravity = 0;
            popupFrame.layoutParams.anchorX = anchorX;
            popupFrame.layoutParams.anchorY = anchorY;
            popupFrame.show();
        }
    }
}
