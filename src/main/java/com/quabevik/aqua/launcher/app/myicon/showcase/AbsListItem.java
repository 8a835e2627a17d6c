package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.error.SuperNotCalledException;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedPanelIcon;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.common.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract public class AbsListItem {
    static public interface OnItemImageClickListener {
        void onItemClicked(View itemView, AbsListItem item, ImageData image);
    }

    /**
     * Shared by all rows of one list, so edit mode and the used-icon list change for every row at
     * once.
     */
    static public class ListItemContext {
        private List<UsedIcon> usedIcons;
        private boolean isEditMode;

        Context appContext;
        IconManager iconManager;
        OnItemImageClickListener itemImageClicklistener;
        String iconType;

        public ListItemContext(Context appContext, IconManager iconManager, String iconType, OnItemImageClickListener listener) {
            this.appContext = appContext;
            this.iconManager = iconManager;
            this.itemImageClicklistener = listener;
            this.iconType = iconType;
            this.isEditMode = false;
        }

        public List<UsedIcon> getUsedIcons() {
            return usedIcons;
        }

        /**
         * Non-panel icons are always kept; panel icons are kept unless their background info has
         * type 1. Together with getEditedUsedIcons this splits the used icons so each one lands in
         * exactly one list. A null usedIcons gives an empty list.
         */
        public List<UsedIcon> getUsedIconsExceptEdited() {
            List<UsedIcon> usedIconsExceptEditedIcons = new ArrayList<UsedIcon>();
            if(usedIcons != null)
            {
                for(UsedIcon usedIcon: usedIcons){
                    if(usedIcon instanceof UsedPanelIcon)
                    {
                        UsedPanelIcon usedPanelIcon = (UsedPanelIcon) usedIcon;
                        BackgroundSourceInfo info = usedPanelIcon.getBackgroundSourceInfo();
                        // type 1: edited background
                        if(info == null || info.getType() != 1)
                        {
                            usedIconsExceptEditedIcons.add(usedIcon);
                        }
                    }
                    else
                    {
                        usedIconsExceptEditedIcons.add(usedIcon);
                    }
                }
            }
            return usedIconsExceptEditedIcons;
        }

        /**
         * Returns only panel icons whose background info has type 1; plain UsedIcon entries never
         * appear here.
         */
        public List<UsedIcon> getEditedUsedIcons() {
            List<UsedIcon> editedUsedIcons = new ArrayList<UsedIcon>();
            if(usedIcons != null)
            {
                for(UsedIcon usedIcon: usedIcons){
                    if(usedIcon instanceof UsedPanelIcon)
                    {
                        UsedPanelIcon usedPanelIcon = (UsedPanelIcon) usedIcon;
                        BackgroundSourceInfo info = usedPanelIcon.getBackgroundSourceInfo();
                        if(info != null && info.getType() == 1)
                        {
                            editedUsedIcons.add(usedIcon);
                        }
                    }
                }
            }
            return editedUsedIcons;
        }

        /**
         * Copies into a new list, so later changes to the caller's collection are not seen; a null
         * argument throws from the ArrayList constructor.
         */
        public void setUsedIcons(Collection<UsedIcon> usedIcons) {
            this.usedIcons = new ArrayList<UsedIcon>(usedIcons);
        }

        public boolean isEditMode() {
            return isEditMode;
        }

        public void setEditMode(boolean isEditMode) {
            this.isEditMode = isEditMode;
        }
    }

    private boolean superCalled = false;
    private ListItemContext itemContext;
    protected IconThumbnailLoader iconThumbnailLoader;

    /**
     * With a null context the loader stays null, and both fillImageContent and onMovedToScrapHeap
     * then skip image work. iconType must be non-null here.
     */
    public AbsListItem(ListItemContext context) {
        this.itemContext = context;
        if(itemContext != null)
        {
            this.iconThumbnailLoader = new IconThumbnailLoader(this.itemContext.iconManager);
            
            if(context.iconType.equals(ImageUris.userType))
            {
            	this.iconThumbnailLoader.setThumbnailDrawType(ThumbnailDrawable.DrawType.centerCrop);
            }
            
        }
    }
    
    public ListItemContext getItemContext() {
        return itemContext;
    }

    /**
     * Uses hashCode, so the id is per instance unless a subclass overrides hashCode.
     */
    public long getItemId() {
        return hashCode();
    }

    public abstract int getItemLayoutResId();

    public abstract void onSetupView(View view, ViewGroup parent);

    /**
     * The flag is reset before the hook so a stale true from an earlier call cannot hide an
     * override that skipped super.
     */
    final public void performMovedToScrapHeap(View view) {
        superCalled = false;
        onMovedToScrapHeap(view);
        if (!superCalled)
            throw new SuperNotCalledException("AbsListItem " + this + " did not call through to super.onMovedToScrapHeap()");
    }

    /**
     * Cancels the pending thumbnail load so a recycled view is not later filled with this row's
     * image.
     */
    public void onMovedToScrapHeap(View view) {
        superCalled = true;

        if (iconThumbnailLoader != null) {
            iconThumbnailLoader.cancelLoad();
        }
    }

    final protected void fillImageContent(ImageData imageData, View itemView, View.OnClickListener clickListener) {
        fillImageContent(imageData, itemView, clickListener, true);
    }

	protected final void fillImageContent(ImageData imageData, View itemView, View.OnClickListener clickListener, boolean showUsedMark) {
        View usedMarkerView = itemView.findViewById(R.id.itemicon_used_marker);
        if (usedMarkerView != null) {
            // Membership relies on UsedIcon equality for an icon built from this image's URI
            // alone.
            UsedIcon icon = new UsedIcon(imageData.getUri());
            if (showUsedMark && getItemContext() != null && getItemContext().getUsedIcons() != null && getItemContext().getUsedIcons().contains(icon)) {
                usedMarkerView.setVisibility(View.VISIBLE);
            } else {
                usedMarkerView.setVisibility(View.INVISIBLE);
            }
        }

        View copyrightMarkerView = itemView.findViewById(R.id.itemicon_copyright_protect_marker);
        // GONE rather than INVISIBLE, so a non-prohibited image frees the marker's space.
        copyrightMarkerView.setVisibility(imageData.isProhibited() ? View.VISIBLE : View.GONE);
        
        View clickView = itemView.findViewById(R.id.itemicon_icon_selector_view);
        // The tag lets the shared click listener recover which image was tapped.
        clickView.setTag(imageData);
        // A null listener leaves whatever listener the view already had.
        if (clickListener != null) {
            clickView.setOnClickListener(clickListener);
        }
        
        // Selected only for editable data that is also checked, so plain ImageData always clears
        // the selection of a recycled view.
        boolean isSelected = false;
        if (imageData instanceof EditableImageData) {
            EditableImageData editableData = (EditableImageData)imageData;
            if (editableData.isEditable() && editableData.isChecked()) {
            	isSelected = true;
            }
        }
        clickView.setSelected(isSelected);

        ImageView imageView = (ImageView)itemView.findViewById(R.id.itemicon_icon_image);
        if (iconThumbnailLoader != null) {
            iconThumbnailLoader.loadIconImage(imageData, imageView);
        }
    }

    /**
     * Needs a non-null item context; the dialog gets the used icons so it can mark them too.
     */
    protected void showAllIconPopups(String title, List<ImageData> listItem, ItemIconDetailDialog.OnImageItemClickListener itemClicklistener) {
        ListItemContext listItemContext = getItemContext();
        ItemIconDetailDialog dialog = new ItemIconDetailDialog(listItemContext.appContext, listItemContext.iconManager, listItem, listItemContext.getUsedIcons(), listItemContext.iconType);
        dialog.setTitle(title);
        dialog.setOnImageItemClickListener(itemClicklistener);
        DialogUtils.safeShow(dialog);
    }

}
