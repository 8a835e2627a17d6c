/*
 * Builds a balloon popup menu from items that the add methods collect in order. buildMenu inflates
 * one view per item into a LinearLayout, places a divider between neighbours when dividerLayoutRes
 * is nonzero, and shows the layout through the base class's show. It then gives each tagged child
 * a MultiActionClickListener tied to the returned popup and the ItemSelectListener. showAt and
 * showAnchored always build a vertical menu, and dismiss starts the frame's dismissal.
 */
package app.popup;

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

import com.quabevik.aqua.launcher.app.iconedit.viewholder.MultiActionClickListener;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.ArrayList;
import java.util.List;

public class BalloonPopupMenu extends BalloonPopupBase {
    public LayoutInflater inflater;
    /**
     * Kept after a menu is shown, so showing again reuses the same items.
     */
    public List<MenuItem> items = new ArrayList<MenuItem>();
    /**
     * Reused by showAnchored for the anchor bounds, so every call shares this one rectangle.
     */
    public Rect tmpRect = new Rect();
    /**
     * Zero disables dividers.
     */
    public int dividerLayoutRes = R.layout.balloon_popup_menu_item_divider;

    public static class MenuItem {
        public Object tag;
        public Drawable icon;
        public CharSequence title;
        /**
         * Null unless the item was added with showNewFeatureIcon set to true.
         */
        public Drawable newFeatureIcon;
    }

    public static interface ItemSelectListener extends PopupLayerView.PopupListener {
        public void onSelect(Object tag);
    }

    public BalloonPopupMenu(Context context) {
        // Uses arrow direction 0 by default.
        this(context, 0);
    }

    public BalloonPopupMenu(Context context, int arrowDirection) {
        super(context, arrowDirection);
        this.inflater = LayoutInflater.from(context);
    }

    public void add(Object tag, int icon, int title) {
        add(tag, icon, title, 0, false);
    }

    /**
     * A resource id of 0 means no icon, title or badge; each nonzero id is resolved right away
     * from the context's resources.
     */
    public void add(Object tag, int icon, int title, int newFeatureIcon, boolean showNewFeatureIcon) {
        Resources res = context.getResources();
        addItem(tag,
                icon != 0 ? res.getDrawable(icon) : null,
                title != 0 ? res.getText(title) : null,
                newFeatureIcon != 0 ? res.getDrawable(newFeatureIcon) : null, showNewFeatureIcon);
    }

    public void add(Object tag, Drawable icon, CharSequence title) {
        addItem(tag, icon, title, null, false);
    }

    public void addItem(Object tag, Drawable icon, CharSequence title, Drawable newFeatureIcon, boolean showNewFeatureIcon) {
        MenuItem item = new MenuItem();
        item.tag = tag;
        item.icon = icon;
        item.title = title;
        // The badge is dropped unless it was requested, even when a drawable is passed.
        if (showNewFeatureIcon) {
            item.newFeatureIcon = newFeatureIcon;
        } else {
            item.newFeatureIcon = null;
        }
        items.add(item);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public PopupLayerView.Popup buildMenu(PopupLayerView popupLayer, Rect anchorRect, int arrowDirection, boolean showArrow, ItemSelectListener listener, boolean horizontal) {
        int orientation = horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;

        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(orientation);

        // A divider follows every item except the last, so three items give five children.
        for (int i = 0 ; i < items.size() ; i++) {
            MenuItem item = items.get(i);
            View itemView = createItemView(item, menuView, horizontal);
            // The tag tells item views apart from dividers in the click loop below.
            itemView.setTag(item.tag);
            menuView.addView(itemView);
            if (dividerLayoutRes != 0 && i != items.size() - 1) {
                menuView.addView(getInflater().inflate(dividerLayoutRes, menuView, false));
            }
        }

        // show runs before the click listeners are attached, because each listener needs the
        // returned popup.
        PopupLayerView.Popup popup = show(popupLayer, menuView, anchorRect, arrowDirection, showArrow, listener);

        int count = menuView.getChildCount();
        for (int i = 0 ; i < count ; i++) {
            // Dividers carry no tag and get no click listener
            if (menuView.getChildAt(i).getTag()==null) continue;
            // Each item view gets its own listener carrying this menu, the popup and the selection
            // listener.
            menuView.getChildAt(i).setOnClickListener(new MultiActionClickListener(this, popup, listener, 1));
        }
        return popup;
    }

    /**
     * Uses the caller's rectangle directly as the anchor and always builds a vertical menu.
     */
    public PopupLayerView.Popup showAt(PopupLayerView popupLayer, Rect anchorRect, int arrowDirection, boolean showArrow, ItemSelectListener listener) {
        return buildMenu(popupLayer, anchorRect, arrowDirection, showArrow, listener, false);
    }

    public PopupLayerView.Popup showAnchored(PopupLayerView popupLayer, View anchorCenter, int arrowDirection, boolean showArrow, ItemSelectListener listener) {
        // The anchor is the view's visible on-screen bounds, written into the shared tmpRect.
        Rect anchorRect = tmpRect;
        anchorCenter.getGlobalVisibleRect(anchorRect);
        return buildMenu(popupLayer, anchorRect, arrowDirection, showArrow, listener, false);
    }

     /**
      * An item tagged AppTitle uses its own layout whatever the orientation; every other item uses
      * the horizontal or vertical item layout. The tag must be non-null, since equals is called on
      * it.
      */
     public View createItemView(MenuItem item, ViewGroup parent, boolean horizontal) {
            int layoutRes;
            if( !item.tag.equals(WorkspaceItemPopup.PopupMenuItem.AppTitle)) {
                layoutRes = horizontal ? R.layout.balloon_menu_item_horizontal : R.layout.balloon_menu_item_vertical;
            }
            else
                layoutRes = R.layout.balloon_menu_with_appinfo_top;
            View itemView = getInflater().inflate(layoutRes, parent, false);

            ((TextView)itemView.findViewById(R.id.ballon_popup_item_text)).setText(item.title);

            if (item.icon != null) {
                // Vertical menus show the icon to the left of the text and horizontal menus show
                // it above; the unused image view keeps the visibility its layout gives it.
                Drawable iconLeft = horizontal ? null : item.icon;
                Drawable iconTop = horizontal ? item.icon : null;
                if(iconLeft != null) {
                    ImageView leftImageView = (ImageView)itemView.findViewById(R.id.balloon_left_image);
                    leftImageView.setVisibility(View.VISIBLE);
                    leftImageView.setImageDrawable(iconLeft);
                }
                if(iconTop != null) {
                    ImageView topImageView = (ImageView)itemView.findViewById(R.id.balloon_top_image);
                    topImageView.setVisibility(View.VISIBLE);
                    topImageView.setImageDrawable(iconTop);
                }
            }

            // The badge view is shown only when a badge survived addItem.
            if (item.newFeatureIcon != null) {
                ImageView icon = (ImageView)itemView.findViewById(R.id.ballon_popup_item_new_fearture_icon);
                icon.setImageDrawable(item.newFeatureIcon);
                icon.setVisibility(View.VISIBLE);
            }

            return itemView;
        }

    /**
     * itemView is not used; the popup must be a PopupFrame for this cast to succeed.
     */
    public void dismiss(PopupLayerView.Popup popup, View itemView) {
        PopupLayerView.PopupFrame popupFrame = (PopupLayerView.PopupFrame) popup;
        popupFrame.startDismiss();
    }
}
