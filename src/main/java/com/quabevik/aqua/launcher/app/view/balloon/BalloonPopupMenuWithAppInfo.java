/*
 * Builds the balloon popup variant whose first entry is an app-info header, using the
 * Balloon_WithAppInfo theme. It keeps its own item list, divider settings and inflater, and every
 * addItem overload here writes to that list, which its makePopup reads. Building follows the
 * parent's steps, but the divider after the first item uses a separate layout and the first child
 * never gets a click listener. Because its Rect makePopup overrides the parent's, the inherited
 * makePopupHorizontal calls also reach this version.
 */
package com.quabevik.aqua.launcher.app.view.balloon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.ArrayList;
import java.util.List;

public class BalloonPopupMenuWithAppInfo extends BalloonPopupMenu {

    /**
     * This list is separate from the inherited items list; every addItem overload below fills this
     * one, and makePopup here builds only from it.
     */
    protected List<MenuItem> items = new ArrayList<MenuItem>();
    private Rect tmpRect = new Rect();
    /**
     * Used only for the divider right after the first item, which separates the header from the
     * actions.
     */
    private int firstLineDividerResId = R.layout.balloon_popup_menu_appinfo_item_divider;
    /**
     * Setting this to 0 through setDivider removes every divider, including the first-line one,
     * because both are guarded by the same check.
     */
    private int dividerLayoutResId = R.layout.balloon_popup_menu_item_divider;
    private LayoutInflater inflater;

    public BalloonPopupMenuWithAppInfo(Context context) {
        super(context, R.style.Balloon_WithAppInfo);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Overridden so the value reaches this class's own field, which its makePopup reads.
     */
    public void setDivider(int layoutResId) {
        this.dividerLayoutResId = layoutResId;
    }

    public void addItem(Object id, int iconResId, int labelResId) {
        addItem(id, iconResId, labelResId, 0, false);
    }

    public void addItem(Object id, Drawable icon, CharSequence label) {
        addItem(id, icon, label, null, false);
    }

    public void addItem(Object id, int iconResId, int labelResId, int newFeatureIconId, boolean newFeatureIsVisible) {
        Resources resources = getContext().getResources();

        Drawable icon = null;
        if (iconResId != 0)
            icon = resources.getDrawable(iconResId);

        CharSequence label = null;
        if (labelResId != 0)
            label = resources.getText(labelResId);

        Drawable newFeatureIcon = null;
        if (newFeatureIconId != 0)
            newFeatureIcon = resources.getDrawable(newFeatureIconId);


        addItem(id, icon, label, newFeatureIcon, newFeatureIsVisible);
    }

    /**
     * Follows the parent's storage rule: the new-feature icon is kept only when
     * newFeatureIsVisible is true, and the id must be non-null for the equals call in
     * onCreateMenuItemView.
     */
    public void addItem(Object id, Drawable icon, CharSequence label, Drawable newFeatureIcon, boolean newFeatureIsVisible) {
        MenuItem menuItem = new MenuItem();
        menuItem.id = id;
        menuItem.icon = icon;
        menuItem.text = label;
        if (newFeatureIsVisible)
            menuItem.newFeatureIcon = newFeatureIcon;
        else
            menuItem.newFeatureIcon = null;

        items.add(menuItem);
    }

    /**
     * Used by makePopupVertical below; it fills this class's own tmpRect with the invoker's global
     * visible frame.
     */
    private PopupLayerView.Popup makePopup(PopupLayerView popupLayerView, View invoker, int direction, boolean animate, PopupMenuListener listener, boolean isHorizontalPopup) {
        Rect tmpRect = this.tmpRect;
        invoker.getGlobalVisibleRect(tmpRect);
        return makePopup(popupLayerView, tmpRect, direction, animate, listener, isHorizontalPopup);
    }

    public PopupLayerView.Popup makePopup(PopupLayerView popupLayerView, Rect invokerFrame, int direction, boolean animate, PopupMenuListener listener, boolean isHorizontalPopup) {
        LinearLayout popupView = new LinearLayout(getContext());
        popupView.setOrientation(isHorizontalPopup ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);

            View itemView = onCreateMenuItemView(item, popupView, isHorizontalPopup);
            itemView.setTag(item.id);
            popupView.addView(itemView);

            if (dividerLayoutResId != 0 && i != items.size() - 1) {
                View divider;
                // With items header, A and B, the children are header, first-line divider, A,
                // divider, B; only the divider at index 1 uses the first-line layout.
                if(i == 0)
                    divider = getLayoutInflater().inflate(firstLineDividerResId, popupView, false);
                else
                    divider = getLayoutInflater().inflate(dividerLayoutResId, popupView, false);

                popupView.addView(divider);
            }
        }

        // Passes the layout to the inherited builder; the returned Popup is the one that selection
        // dismisses.
        PopupLayerView.Popup popup = makePopup(popupLayerView, popupView, invokerFrame, direction, animate, listener);
        int childCount = popupView.getChildCount();
        // the first child is the app info title, which is not selectable
        for (int i = 1; i < childCount; i++) {
            View child = popupView.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null) {
                // Children from index 1 onward get a listener only if they carry an item tag; this
                // code sets no tag on dividers.
                popupView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemSelected(popup, v);
                        if (listener != null)
                            listener.onMenuItemSelected(v.getTag());
                    }
                });
            }
        }
        return popup;
    }

    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * The AppTitle id selects the header layout. makePopup never makes index 0 clickable, so
     * whichever item is added first gets no click handling, whatever its id.
     */
    protected View onCreateMenuItemView(MenuItem menuItem, ViewGroup parent, boolean isHorizontalPopup) {
        Drawable topImage = null;
        Drawable leftImage = null;
        int resId = 0;
        if(menuItem.id.equals(WorkspaceItemPopup.PopupMenuItem.AppTitle)) {
            resId = R.layout.balloon_menu_with_appinfo_top;
        } else if(isHorizontalPopup) {
            resId = R.layout.balloon_menu_item_horizontal;
        } else {
            resId = R.layout.balloon_menu_item_vertical;
        }

        View itemView = getLayoutInflater().inflate(resId, parent, false);

        TextView itemText = (TextView)itemView.findViewById(R.id.ballon_popup_item_text);
        itemText.setText(menuItem.text);

        if(menuItem.icon != null) {
            // Horizontal items place the icon above the text and vertical items place it to the
            // left.
            if(isHorizontalPopup) {
                leftImage = null;
                topImage = menuItem.icon;
            } else {
                leftImage = menuItem.icon;
                topImage = null;
            }

            if(leftImage != null) {
                ImageView leftImageView = (ImageView)itemView.findViewById(R.id.balloon_left_image);
                leftImageView.setVisibility(View.VISIBLE);
                leftImageView.setImageDrawable(leftImage);
            }

            if(topImage != null) {
                ImageView topImageView = (ImageView)itemView.findViewById(R.id.balloon_top_image);
                topImageView.setVisibility(View.VISIBLE);
                topImageView.setImageDrawable(topImage);
            }
        } else {
            ImageView leftImageView = (ImageView)itemView.findViewById(R.id.balloon_left_image);
            leftImageView.setVisibility(View.GONE);

            ImageView topImageView = (ImageView)itemView.findViewById(R.id.balloon_top_image);
            topImageView.setVisibility(View.GONE);
        }

        if(menuItem.newFeatureIcon != null) {
            ImageView newFeatureIconView = (ImageView) itemView.findViewById(R.id.ballon_popup_item_new_fearture_icon);
            newFeatureIconView.setImageDrawable(menuItem.newFeatureIcon);
            newFeatureIconView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    /**
     * Both overloads resolve to this class's makePopup methods, so they build from this class's
     * item list.
     */
    public PopupLayerView.Popup makePopupVertical(PopupLayerView popupLayerView, View invoker, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invoker, direction, animate, listener, false);
    }

    public PopupLayerView.Popup makePopupVertical(PopupLayerView popupLayerView, Rect invokerFrame, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invokerFrame, direction, animate, listener, false);
    }

    /**
     * Selection only dismisses the popup; the click handler in makePopup notifies the listener
     * afterwards.
     */
    @Override
    protected void onMenuItemSelected(PopupLayerView.Popup popup, View selectedView) {
        popup.dismiss();
    }
}
