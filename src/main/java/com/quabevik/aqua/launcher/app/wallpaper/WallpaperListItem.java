/*
 * Base type for one row in the wallpaper list. Subclasses implement bind to fill a holder. Each
 * item gets its own thumbnail loader built from the loader carried by its ItemContext. The loader
 * is set to centre-crop. The adapter cancels that loader and sets recycled when the item's holder
 * is recycled.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailDrawable$DrawType;
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader;
import com.quabevik.aqua.launcher.model.ImageData;

import app.fenrevio.icons.IconManager;

public abstract class WallpaperListItem {
    public ItemContext itemContext;
    public long itemId;
    public ThumbnailLoader thumbnail;
    public abstract void bind(RecyclerView.ViewHolder holder);

    public WallpaperListItem(ItemContext itemContext, long itemId) {
        this.itemContext = itemContext;
        this.itemId = itemId;
        // itemContext must be non-null, since its loader is read here during construction.
        thumbnail = new ThumbnailLoader(this.itemContext.loader);
        thumbnail.drawType = ThumbnailDrawable$DrawType.centerCrop;
    }

    /**
     * Context carrying the image loader and the listener for item actions.
     */
    public static class ItemContext extends ContextWrapper {
        public IconManager loader;
        public ItemActionListener listener;

        public ItemContext(Context base, IconManager loader, ItemActionListener listener) {
            super(base);
            this.loader = loader;
            this.listener = listener;
        }
    }

    /**
     * Starts false and is set by the adapter when the item's holder is recycled.
     */
    public boolean recycled = false;

    /**
     * Called with the tapped view, the item and its image data.
     */
    public interface ItemActionListener {
        void onItemSelected(View v, WallpaperListItem item, ImageData data);
    }

}
