/*
 * Base for rows in the wallpaper browse lists. Each item carries a fenrevio id, a removable flag
 * and screenshot URLs, and binds itself into a RecyclerView holder through the subclass's
 * onSetupView. fillImageContent, for subclasses, tags a view with its image data, sets up rounded
 * clipping and hands the image to an IconThumbnailLoader built from the ItemContext's icon
 * manager. The adapter calls performMovedToScrapHeap when a holder is recycled, which cancels a
 * pending thumbnail load and checks that overrides called super. The static
 * updateFenrevioScreenUrls helpers copy screenshot URLs from API responses onto items; the list
 * form makes one synchronous API call for the whole list.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.SuperNotCalledException;
import app.fenrevio.icons.IconManager;
import com.quabevik.aqua.launcher.app.myicon.showcase.IconThumbnailLoader;
import com.quabevik.aqua.launcher.app.myicon.showcase.ThumbnailDrawable;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WallpaperItem {

    public interface OnItemImageClickListener {
        void onItemClicked(View v, WallpaperItem wallpaperItem, ImageData selectedImageData);
    }

    /**
     * Wraps the app context and also carries the icon manager used to build each item's thumbnail
     * loader, plus the listener for image clicks.
     */
    public static class ItemContext extends ContextWrapper {
        Context appContext;
        IconManager iconManager;
        OnItemImageClickListener itemImageClicklistener;

        public ItemContext(Context appContext, IconManager iconManager, OnItemImageClickListener listener) {
            super(appContext);
            this.appContext = appContext;
            this.iconManager = iconManager;
            this.itemImageClicklistener = listener;
        }
    }

    protected IconThumbnailLoader iconThumbnailLoader;
    private long fenrevioId;
    private boolean removable;
    private String[] screenshotUrls;
    /**
     * Cleared and then checked by performMovedToScrapHeap to detect an override that skipped
     * super.onMovedToScrapHeap.
     */
    private boolean superCalled = false;
    private ItemContext itemContext;

    /**
     * Corner radius in pixels shared by every item; -1 means not read yet, so the dimension
     * resource is looked up only on first use.
     */
    private static int roundedClipRadius = -1;


    /**
     * Single-response form: copies the screenshot URLs into a new array in response order and
     * stores it on the item; an empty screenshot list gives an empty array.
     */
    public static void updateFenrevioScreenUrls(WallpaperItem item, DetailedFenrevioResponse response) {
        List<FenrevioTimelineScreenshotResponse> screenshotResponseList = response.getScreenshots();
        String[] screenShotUrls = new String [screenshotResponseList.size()];
        for (int i = 0; i < screenShotUrls.length; i++) {
            screenShotUrls[i] = screenshotResponseList.get(i).getUrl();
        }

        item.setScreenShotUrls(screenShotUrls);
    }

    /**
     * Batches every item into a single getDetailedFenrevio request, keyed by fenrevio id. Items
     * that share an id receive the same array instance.
     */
    public static void updateFenrevioScreenUrls(List<WallpaperItem> items) {
        // Groups items by fenrevio id so each distinct id is requested once, even when several
        // rows show the same fenrevio.
        Map<Long, List<WallpaperItem>> itemMap = new HashMap<>();
        for (WallpaperItem item: items) {
            long fenrevioId = item.getFenrevioId();
            // Id 0 marks an item with no fenrevio (for example LoadingListItem), so it is left out
            // of the request.
            if (fenrevioId == 0) {
                continue;
            }

            List<WallpaperItem> wallpaperItemList = itemMap.get(fenrevioId);
            if (wallpaperItemList == null) {
                wallpaperItemList = new ArrayList<>();
                itemMap.put(fenrevioId, wallpaperItemList);
            }
            wallpaperItemList.add(item);
        }

        // One request covers every distinct id, with "screenshots" passed as the second argument;
        // an item whose id is missing from the response keeps the URLs it already had.
        DetailedFenrevioListResponse detailFenrevioListResponse =
                LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getDetailedFenrevio(itemMap.keySet(), "screenshots");

        for (DetailedFenrevioResponse response: detailFenrevioListResponse) {
            long fenrevioId = response.getId();
            List<WallpaperItem> wallpaperItems = itemMap.get(fenrevioId);
            List<FenrevioTimelineScreenshotResponse> screenshotResponseList = response.getScreenshots();
            String[] screenShotUrls = new String[screenshotResponseList.size()];
            for (int i = 0; i < screenShotUrls.length; i++) {
                screenShotUrls[i] = screenshotResponseList.get(i).getUrl();
            }

            for (WallpaperItem item : wallpaperItems) {
                item.setScreenShotUrls(screenShotUrls);
            }
        }
    }

    /**
     * Items built with a null ItemContext, such as the loading row, get no thumbnail loader, so
     * image loading and load cancelling are skipped for them.
     */
    public WallpaperItem(ItemContext itemContext, long fenrevioId) {
        this.itemContext = itemContext;
        this.fenrevioId = fenrevioId;
        this.removable = false;

        if (this.itemContext != null) {
            iconThumbnailLoader = new IconThumbnailLoader(this.itemContext.iconManager);
            iconThumbnailLoader.setThumbnailDrawType(ThumbnailDrawable.DrawType.centerCrop);
        }
    }

    public ItemContext getItemContext() {
        return itemContext;
    }

    /**
     * Derived from hashCode, so unless a subclass overrides it the id follows object identity and
     * is not guaranteed unique.
     */
    public long getItemId() {
        return this.hashCode();
    }

    /**
     * Clears the flag, runs the possibly overridden hook, and throws SuperNotCalledException if
     * the override never reached the base implementation.
     */
    public final void performMovedToScrapHeap(RecyclerView.ViewHolder viewHolder) {
        superCalled = false;
        onMovedToScrapHeap(viewHolder);
        if (!superCalled)
            throw new SuperNotCalledException("AbsListItem " + this + " did not call through to super.onMovedToScrapHeap()");
    }

    /**
     * Overrides must call super; the base stops any thumbnail load still running for the holder
     * being recycled.
     */
    public void onMovedToScrapHeap(RecyclerView.ViewHolder viewHolder) {
        superCalled = true;

        if (iconThumbnailLoader != null) {
            iconThumbnailLoader.cancelLoad();
        }
    }

    public abstract void onSetupView(RecyclerView.ViewHolder viewHolder);

    protected final void fillImageContent(ImageData imageData, View clickView, ImageView imageView, View.OnClickListener clickListener) {
        // The tag lets a shared click listener recover which image was tapped from the clicked
        // view; a null listener leaves any earlier listener on the view in place.
        clickView.setTag(imageData);
        if (clickListener != null) {
            clickView.setOnClickListener(clickListener);
        }

        // Software rounded clipping is turned on only below Lollipop; on newer versions it is
        // switched off on the view.
        boolean enableRoundedClipping = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        if (imageView instanceof RoundedImageView) {
            RoundedImageView roundedImageView = (RoundedImageView) imageView;
            roundedImageView.setEnableRoundedClipping(enableRoundedClipping);
            if (roundedClipRadius == -1) {
                // The first RoundedImageView seen reads the radius through getItemContext(), so
                // this path needs an item built with a non-null ItemContext.
                roundedClipRadius = getItemContext().appContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_thumbnail_rounded_corner_radius);
            }
            roundedImageView.setRadius(roundedClipRadius);
        }


        // Without a loader the view is still tagged and styled, but no image is loaded into it.
        if (iconThumbnailLoader != null) {
            iconThumbnailLoader.loadIconImage(imageData, imageView);
        }
    }

    public long getFenrevioId() {
        return fenrevioId;
    }

    public void setFenrevioId(long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setScreenShotUrls(String[] screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public String[] getScreenshotUrls() {
        return screenshotUrls;
    }
}
