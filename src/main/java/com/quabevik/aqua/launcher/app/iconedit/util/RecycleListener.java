/*
 * Cancels a grid cell's thumbnail load in IconPickerDialog when the GridView moves that cell to
 * its scrap heap. The load started for the scrolled-off cell is disposed and removed from the
 * loader's pending map.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.view.View;
import android.widget.AbsListView;

import com.quabevik.aqua.launcher.model.ImageData;

import io.reactivex.disposables.Disposable;

public final class RecycleListener implements AbsListView.RecyclerListener {

    public final IconPickerDialog owner;

    @Override
    public final void onMovedToScrapHeap(View view) {
        owner.getClass();
        // Views without a ViewHolder tag, or whose selector view holds no ImageData, are left
        // alone. A URI with no pending request is also skipped.
        if (view.getTag() instanceof IconPickerDialog.ViewHolder) {
            IconPickerDialog.ViewHolder viewHolder = (IconPickerDialog.ViewHolder) view.getTag();
            if (viewHolder.selectorView.getTag() instanceof ImageData) {
                ImageData imageData = (ImageData) viewHolder.selectorView.getTag();
                ThumbnailLoader thumbnailLoader = owner.thumbnailLoader;
                String uri = imageData.getUri();
                Disposable disposable = thumbnailLoader.pendingRequests.get(uri);
                if (disposable != null) {
                    disposable.dispose();
                    thumbnailLoader.pendingRequests.remove(uri);
                }
            }
        }
    }

    public RecycleListener(IconPickerDialog iconPickerDialog) {
        owner = iconPickerDialog;
    }
}
