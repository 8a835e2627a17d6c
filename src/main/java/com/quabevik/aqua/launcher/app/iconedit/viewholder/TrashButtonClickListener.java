/*
 * Opens the delete menu for a local icon group when its trash button is clicked. It builds an
 * IconEditPopup around a PopupItemClickHandler for the same group and inflates the delete layout
 * into the popup window. It then wires the images and folder entries, shows the window at the
 * holder's trash button and hands the popup to the callback. A group with no child items gets no
 * popup and no callback.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.clicks.ClickDispatcher;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditPopup;
import com.quabevik.aqua.launcher.buzzhome.R;

public final class TrashButtonClickListener implements View.OnClickListener {
    public final Context context;
    public final IconEditItem.IconEditGroup headerItem;
    public final LocalHeaderViewHolder owner;
    public final IconEditCallback actionListener;

    public TrashButtonClickListener(IconEditItem.IconEditGroup iconEditGroup, Context context, LocalHeaderViewHolder folderHeaderViewHolder, IconEditCallback iconEditCallback) {
        this.headerItem = iconEditGroup;
        this.context = context;
        this.owner = folderHeaderViewHolder;
        this.actionListener = iconEditCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IconEditItem.IconEditGroup groupItem = this.headerItem;
        Context popupContext = this.context;
        LocalHeaderViewHolder viewHolder = this.owner;
        IconEditCallback itemActionListener = this.actionListener;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupItem, "$headerItem");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(popupContext, "$context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(itemActionListener, "$itemActionListener");
        // The delete popup is only offered when the group has items
        if (!groupItem.childItems.isEmpty()) {
            // Each click builds a new popup. Its handler receives the same context, group, holder
            // and callback that this listener holds.
            IconEditPopup popup = new IconEditPopup(popupContext, new PopupItemClickHandler(popupContext, groupItem, viewHolder, itemActionListener));
            // Inflated with a null parent and without attaching, since the PopupWindow hosts the
            // view itself.
            View contentView = LayoutInflater.from(popup.context).inflate(R.layout.edit_icon_local_delete_popup, null, false);
            popup.popupWindow.setContentView(contentView);
            // Outside touches plus the transparent background let a tap outside close the window
            // without drawing any frame around the inflated layout.
            popup.popupWindow.setOutsideTouchable(true);
            // Width comes from a dimension resource; height wraps the inflated content.
            popup.popupWindow.setWidth(popup.context.getResources().getDimensionPixelSize(R.dimen.add_menu_popup_width));
            popup.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.popupWindow.setElevation(20.0f);
            View imagesAction = contentView.findViewById(R.id.action_images);
            // Each entry is wired only if the layout contains it. The integers are passed to the
            // dispatchers as they stand.
            if (imagesAction != null) {
                imagesAction.setOnClickListener(new ClickDispatcher(popup, 9));
            }
            TextView folderAction = (TextView) contentView.findViewById(R.id.action_folder);
            if (folderAction != null) {
                folderAction.setOnClickListener(new ViewClickDispatcher(popup, 16));
            }
            View trashButton = viewHolder.trashButton;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trashButton, "view");
            if (popup.popupWindow.isShowing()) {
                popup.popupWindow.dismiss();
            } else {
                // A vertical offset of minus the button's width moves the window up by that many
                // pixels from the button's bottom edge. For example, a 48 px wide button shifts it
                // up 48 px.
                popup.popupWindow.showAsDropDown(trashButton, 0, -trashButton.getWidth());
            }
            // On every click for a non-empty group, the callback gets the popup after it has been
            // shown or dismissed.
            itemActionListener.onPopupCreated(popup);
        }
    }
}
