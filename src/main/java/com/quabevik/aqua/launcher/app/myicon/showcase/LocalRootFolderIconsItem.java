/*
 * Binds its images, in order, into four fixed slots. A slot without an image is hidden in one of
 * two ways, depending on the row's type. The single click listener reads the tapped icon from the
 * view's tag, so it relies on that tag holding an ImageData.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;
import android.view.ViewGroup;

import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;

/**
 * One row of icons (four) or panel backgrounds (three). A tap on an icon goes to the list's
 * listener with that icon.
 */
public class LocalRootFolderIconsItem extends AbsListItem {
    /**
     * There are four slots, the largest row; rows of other types use the first three.
     */
    private static final int[] ICON_CONTAINER_IDS = new int[] {
            R.id.itemicon_row_icon_0,
            R.id.itemicon_row_icon_1,
            R.id.itemicon_row_icon_2,
            R.id.itemicon_row_icon_3,
    };

    private final String iconType;
    private final List<ImageData> images;

    /**
     * Only presetType gives 4. Any other value, null included, gives 3, since equals is called on
     * the constant.
     */
    public static int getNumberOfIconsByIconType(String iconType) {
        return ImageUris.presetType.equals(iconType) ? 4 : 3;
    }

    public LocalRootFolderIconsItem(ListItemContext itemContext, String iconType, List<ImageData> images) {
        super(itemContext);
        this.iconType = iconType;
        this.images = images;
    }

    public List<ImageData> getImages() {
        return images;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.itemicon_list_item_icon_row;
    }

    @Override
    public void onSetupView(View convertView, ViewGroup parent) {
        int iconsPerRow = getNumberOfIconsByIconType(iconType);
        // A preset row with two images shows slots 0 and 1 and makes slots 2 and 3 INVISIBLE. A
        // non-preset row with two images makes slot 2 INVISIBLE and slot 3 GONE. Images beyond the
        // fourth are never shown.
        for (int i = 0; i < ICON_CONTAINER_IDS.length; i++) {
            View iconView = convertView.findViewById(ICON_CONTAINER_IDS[i]);
            if (i < images.size()) {
                iconView.setVisibility(View.VISIBLE);
                fillImageContent(images.get(i), iconView, iconClickListener);
            } else {
                // Empty slots of a short row keep their width; slots beyond the row's count don't.
                iconView.setVisibility(i < iconsPerRow ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /**
     * One instance serves every slot, and the tapped view tells the slots apart.
     */
    private final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getItemContext().itemImageClicklistener.onItemClicked(v, LocalRootFolderIconsItem.this, (ImageData) v.getTag());
        }
    };
}
