/*
 * Collects menu entries and builds them into a balloon popup whose items sit in one horizontal or
 * vertical LinearLayout. Callers add items with addItem in display order, then call a
 * makePopupHorizontal or makePopupVertical variant. The View variants turn the invoker into its
 * global visible rectangle, and all paths meet in the protected Rect overload. That overload
 * inflates one view per item with dividers between them, hands the layout to the inherited popup
 * builder, and wires clicks so a selection dismisses the popup before the listener gets the item
 * id.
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

public class BalloonPopupMenu extends BalloonPopup {

    /**
     * Items are kept in the order they were added, and makePopup reads this list on every build,
     * so items added after one popup appear in the next one.
     */
    protected List<MenuItem> items = new ArrayList<MenuItem>();
    private Rect tmpRect = new Rect();
    /**
     * Layout inflated between adjacent items; setting it to 0 through setDivider turns dividers
     * off.
     */
    private int dividerLayoutResId = R.layout.balloon_popup_menu_item_divider;

    private LayoutInflater inflater;

    public BalloonPopupMenu(Context context) {
        super(context);

        this.inflater = LayoutInflater.from(context);
    }

    public BalloonPopupMenu(Context context, int themeResid) {
        super(context, themeResid);

        this.inflater = LayoutInflater.from(context);
    }

    public void setDivider(int layoutResId) {
        this.dividerLayoutResId = layoutResId;
    }

    public void addItem(Object id, int iconResId, int labelResId) {
        addItem(id, iconResId, labelResId, 0, false);
    }

    public void addItem(Object id, Drawable icon, CharSequence label) {
        addItem(id, icon, label, null, false);
    }

    /**
     * A resource id of 0 means none, leaving the icon, the label or the new-feature icon null.
     */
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
     * The new-feature icon is stored only when newFeatureIsVisible is true and is dropped
     * otherwise. The id must be non-null because onCreateMenuItemView calls equals on it, and it
     * becomes the view tag that is reported to the listener.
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

    public PopupLayerView.Popup makePopupHorizontal(PopupLayerView popupLayerView, View invoker, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invoker, direction, animate, listener, true);
    }

    public PopupLayerView.Popup makePopupHorizontal(PopupLayerView popupLayerView, Rect invokerFrame, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invokerFrame, direction, animate, listener, true);
    }

    public PopupLayerView.Popup makePopupVertical(PopupLayerView popupLayerView, View invoker, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invoker, direction, animate, listener, false);
    }

    public PopupLayerView.Popup makePopupVertical(PopupLayerView popupLayerView, Rect invokerFrame, int direction, boolean animate, PopupMenuListener listener) {
        return makePopup(popupLayerView, invokerFrame, direction, animate, listener, false);
    }

    /**
     * Each call overwrites the shared tmpRect with the invoker's on-screen frame before passing it
     * on.
     */
    private PopupLayerView.Popup makePopup(PopupLayerView popupLayerView, View invoker, int direction, boolean animate, PopupMenuListener listener, boolean isHorizontalPopup) {
        Rect tmpRect = this.tmpRect;
        invoker.getGlobalVisibleRect(tmpRect);
        return makePopup(popupLayerView, tmpRect, direction, animate, listener, isHorizontalPopup);
    }

    protected PopupLayerView.Popup makePopup(PopupLayerView popupLayerView, Rect invokerFrame, int direction, boolean animate, PopupMenuListener listener, boolean isHorizontalPopup) {
        LinearLayout popupView = new LinearLayout(getContext());
        popupView.setOrientation(isHorizontalPopup ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);

            View itemView = onCreateMenuItemView(item, popupView, isHorizontalPopup);
            itemView.setTag(item.id);
            popupView.addView(itemView);

            // A divider follows every item except the last, so three items give five children:
            // item, divider, item, divider, item.
            if (dividerLayoutResId != 0 && i != items.size() - 1) {
                View divider = getLayoutInflater().inflate(dividerLayoutResId, popupView, false);
                popupView.addView(divider);
            }
        }

        // The inherited builder receives the finished layout and returns the Popup that the click
        // handlers below dismiss.
        PopupLayerView.Popup popup = makePopup(popupLayerView, popupView, invokerFrame, direction, animate, listener);
        int childCount = popupView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = popupView.getChildAt(i);
            Object tag = child.getTag();
            // Item views carry their id as a tag and this code sets no tag on dividers, so only
            // tagged children get a click listener.
            if (tag != null) {
                popupView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hook runs first and by default dismisses the popup; the listener
                        // then receives the selected item's id, read back from the view tag.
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
     * The AppTitle id picks the app-info header layout whatever the orientation; for any other id,
     * orientation picks the item layout.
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

        // Horizontal items show the icon above the text and vertical items show it to the left.
        // The image view that is not used keeps whatever visibility its layout gives it.
        if(menuItem.icon != null) {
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
        }

        if(menuItem.newFeatureIcon != null) {
            ImageView newFeatureIconView = (ImageView) itemView.findViewById(R.id.ballon_popup_item_new_fearture_icon);
            newFeatureIconView.setImageDrawable(menuItem.newFeatureIcon);
            newFeatureIconView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    /**
     * Default handling only dismisses the popup; subclasses can override it to act on the chosen
     * view.
     */
    protected void onMenuItemSelected(PopupLayerView.Popup popup, View selectedView) {
        popup.dismiss();
    }

    /**
     * Extends PopupLayerView.PopupListener with a callback that receives the selected item's id.
     */
    public interface PopupMenuListener extends PopupLayerView.PopupListener {
        public void onMenuItemSelected(Object id);
    }

    /**
     * Lets callers override only onMenuItemSelected and inherit the remaining listener methods
     * from EmptyPopupListener.
     */
    public static class PopupMenuListenerAdapter extends PopupLayerView.EmptyPopupListener implements PopupMenuListener {
        @Override
        public void onMenuItemSelected(Object id) {}
    }

    /**
     * One entry as stored by addItem; newFeatureIcon stays null unless the item was added with its
     * visibility flag set.
     */
    protected static class MenuItem {
        Object id;
        Drawable icon;
        CharSequence text;
        Drawable newFeatureIcon;
    }
}
