/*
 * Shows recommended icons for the item being edited in a paged grid, and turns a tap on the grid
 * into an icon change through the change listener. init prepares the retry text and the two swipe
 * arrows, then setRecommendIconTap starts a RecommendIconLoadTask that builds the entry list off
 * the main thread. On success the grid gets an IconAdapter and a click handler that routes by the
 * tapped view's tag, and on failure a retry control starts a new task. Paging events drive
 * checkArrowVisibilityAndStart, which shares arrowAnimator and animCurRepeatCnt with the arrow
 * animation.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import app.fenrevio.icons.IconDownloader;
import com.quabevik.aqua.launcher.app.myicon.showcase.IconThumbnailLoader;
import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.app.iconedit.service.RecommendedIconLoader;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit tab whose entries are an optional origin icon, an optional fenrevio icon, the recommended
 * icons from the server and a closing "more" entry, in that order.
 */
public class TabItemRecommendIcons extends AbsEditAppTabItem {
    private IconThumbnailLoader iconThumbnailLoader = new IconThumbnailLoader(LauncherApplication.getInstance().getIconManager());
    /**
     * Most recent loading task; a retry replaces it, so cancel() reaches only the latest one.
     */
    private RecommendIconLoadTask task;
    /**
     * Kept so a new arrow check can cancel an animation that is still running before starting
     * another.
     */
    private ValueAnimator arrowAnimator;
    private View leftArrow;
    private View rightArrow;
    /**
     * Index of the current animation pass, reset to zero when the animation starts and when it
     * ends, and raised by one on each repeat; the update listener reads it to pick fade and
     * direction.
     */
    private int animCurRepeatCnt;

    public TabItemRecommendIcons(WorkspaceView workspaceView, AbsItem originItem, AbsItem temporaryItem, ItemEditView.ChangeListener changeListener) {
        super(workspaceView, originItem, temporaryItem, changeListener);
    }

    @Override
    public void init(Context context) {
        // The retry label is the network error message plus " > ", underlined over its whole
        // length.
        View mainView = getView(context);
        TextView tryAgain = (TextView)mainView.findViewById(R.id.try_again_btn);

        String underlinedText = context.getResources().getString(R.string.itemicon_network_connection_error_msg);
        underlinedText += " > ";
        SpannableString content = new SpannableString(underlinedText);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tryAgain.setText(content);

        // The arrows are looked up once here; every later visibility, alpha and translation change
        // works on these two references.
        final View v = getView(context);
        rightArrow = v.findViewById(R.id.page_swipe_right_arrow);
        leftArrow = v.findViewById(R.id.page_swipe_left_arrow);

        setRecommendIconTap(context);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getResources().getString(R.string.item_edit_tab_title_recommend_icons);
    }

    /**
     * Starts loading the recommended icons and decides what the tab shows on each outcome; it runs
     * from init and again from each retry tap.
     */
    private void setRecommendIconTap(final Context context) {

        task = new RecommendIconLoadTask(context, item, new RecommendIconLoadTaskListener() {

            @Override
            public void onLoadingComplete(final List<IconItem> result) {
                View v = getView(context);
                final FixedGridAdapterView adapterView = (FixedGridAdapterView) v.findViewById(R.id.grid_adapter_view);

                adapterView.setVisibility(View.VISIBLE);
                final PagedView pagedView = adapterView.getPagedView();
                // Any scroll change in the pager re-evaluates the arrows from the current page and
                // the page count.
                pagedView.addOnPageChangeListener(new PagedView.OnPageSwitchListener() {
                    @Override
                    public void onPageCountChanged(PagedView pagedView, int currentPage) {
                    }

                    @Override
                    public void onScrollStart(PagedView pagedView) {
                    }

                    @Override
                    public void onScrollEnd(PagedView pagedView) {
                    }

                    @Override
                    public void onScrollChanged(PagedView pagedView, int currentPage, int pageCount) {
                        checkArrowVisibilityAndStart(context, pagedView);
                    }
                });


                View loadingProgress = v.findViewById(R.id.progress);
                loadingProgress.setVisibility(View.GONE);

                // Entries arrive already ordered from the task, so grid positions map directly
                // onto list indexes.
                final IconAdapter iconAdapter = new IconAdapter(context, result);
                adapterView.setOnListItemClickListener(new FixedGridAdapterView.OnListItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Each entry's onSetupViews stores its tag: recommended icons store
                        // ImageData, origin and fenrevio entries store an Icon, and the "more"
                        // entry stores nothing, which sends it to the last branch.
                        Object tag = view.getTag();
                        if (tag instanceof ImageData) {
                            ImageData imageData = (ImageData) tag;

                            // A recommended icon may still need downloading, so the change is
                            // applied later by the download task rather than here.
                            CheckAndMyIconDownloadTask task = new CheckAndMyIconDownloadTask(context, imageData, null);
                            task.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());

                        } else if (tag instanceof Icon){
                            Icon icon = (Icon) tag;
                            // When isShortcutItem() is false, a resource icon is replaced with the
                            // default folder background icon before it is passed on.
                            if (!isShortcutItem() && icon instanceof Icon.ResourceIcon) {
                                icon = IconUtils.defaultFolderBgIcon();
                            }
                            changeListener.onChangeIcon(icon);
                        } else {
                            // The "more" entry records a usage event and then opens the full icon
                            // selection screen.
                            UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "show_more_recommend_icons");
                            changeListener.onShowIconSelectActivity();
                        }
                    }
                });

                adapterView.setListAdapter(iconAdapter);

                // Sets the arrows for the first page right away, since no scroll event has fired
                // yet.
                checkArrowVisibilityAndStart(context, pagedView);

            }

            @Override
            public void onLoadingFailed() {
                View mainView = getView(context);
                final View progress = mainView.findViewById(R.id.progress);
                final View tryAgain = mainView.findViewById(R.id.try_again);

                progress.setVisibility(View.GONE);
                tryAgain.setVisibility(View.VISIBLE);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRecommendIconTap(context);
                        progress.setVisibility(View.VISIBLE);
                        tryAgain.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        // Loading runs on the shared general executor; results come back on the main thread
        // through onPostExecute.
        task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    @Override
    public void cancel() {
        if (task != null)
            task.cancel(true);
    }

    @Override
    public int getViewResId() {
        return R.layout.icon_edit_submenu_iconstyle;
    }

    /**
     * Re-runs the arrow logic from the grid's current state, looking up the pager in this tab's
     * view.
     */
    public void checkArrowVisibilityAndStart(Context context) {
        FixedGridAdapterView adapterView = (FixedGridAdapterView) getView(context).findViewById(R.id.grid_adapter_view);
        PagedView pagedView = adapterView.getPagedView();
        checkArrowVisibilityAndStart(context, pagedView);
    }

    private void checkArrowVisibilityAndStart(Context context, PagedView currentPagedView) {
        checkArrowVisibilityAndStart(context, currentPagedView.getCurrentPage(), currentPagedView.getChildCount());
    }

    /**
     * Computes which arrows apply; for example page 0 of 3 shows only the right arrow, page 2 of 3
     * shows only the left arrow, and a single page shows neither.
     */
    private void checkArrowVisibilityAndStart(Context context, int currentPos, int totalCount) {
        if (arrowAnimator != null && arrowAnimator.isRunning())
            arrowAnimator.cancel();

        int lArrowVisible = View.INVISIBLE;
        int rArrowVisible = View.INVISIBLE;

        // The page count passed in is the pager's child count, so each child is treated as one
        // page.
        if (currentPos > 0) {
            lArrowVisible = View.VISIBLE;
        }

        // Requiring more than one page keeps the right arrow hidden when the grid fits on one
        // page.
        if (totalCount > 1 && currentPos < totalCount - 1) {
            rArrowVisible = View.VISIBLE;
        }

        // No arrow to show: just hide both without animating
        if (lArrowVisible != View.VISIBLE && rArrowVisible != View.VISIBLE) {
            leftArrow.setVisibility(lArrowVisible);
            rightArrow.setVisibility(rArrowVisible);
            return;
        }

        showArrowAnimation(context, lArrowVisible, rArrowVisible);

    }

    /**
     * When at least one arrow applies, the visibility from the check is applied only in
     * onAnimationStart, so the arrows change state together with the start of the animation.
     */
    private void showArrowAnimation(Context context, final int lArrowVisible, final int rArrowVisible) {
        final int moveValue = context.getResources().getDimensionPixelSize(R.dimen.worksapce_edit_view_arrow_move_value);
        arrowAnimator = new ValueAnimator();
        // A repeat count of 4 gives five passes of 300 ms each, 1500 ms in total.
        arrowAnimator.setRepeatCount(4);
        arrowAnimator.setFloatValues(0f, 1f);
        arrowAnimator.setDuration(300l);
        arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                // Only the first pass fades the arrows in, from alpha 0 to 1; later passes leave
                // alpha at 1.
                if (animCurRepeatCnt == 0) {
                    leftArrow.setAlpha(value);
                    rightArrow.setAlpha(value);
                }

                // Even passes run the offset from full back to zero and odd passes run it from
                // zero to full, so the arrows swing back and forth; pass 4 is even and ends at
                // zero offset.
                if (animCurRepeatCnt % 2 == 0) {
                    value = 1 - value;
                }

                // Positive X moves the left arrow right and negative X moves the right arrow left,
                // so both move toward the center of the grid.
                leftArrow.setTranslationX(moveValue * value);
                rightArrow.setTranslationX(- moveValue * value);
            }
        });

        arrowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resetting here makes every new animation begin with a fade-in pass.
                animCurRepeatCnt = 0;
                leftArrow.setVisibility(lArrowVisible);
                rightArrow.setVisibility(rArrowVisible);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android sends onAnimationEnd after a cancel as well, so the arrows return to
                // rest even when a new check interrupts the animation.
                animCurRepeatCnt = 0;
                leftArrow.setTranslationX(0f);
                rightArrow.setTranslationX(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animCurRepeatCnt ++;
            }
        });

        arrowAnimator.start();
    }

    /**
     * Adapter over the task's entries; each entry supplies its own layout and binds its own view.
     */
    private class IconAdapter extends BaseAdapter {

        final Context context;
        final List<IconItem> iconList;
        private List<Class<? extends IconItem>> itemClasses;

        public IconAdapter(Context context, List<IconItem> iconList) {
            this.context = context;
            this.iconList = iconList;

            // View types are the indexes of the entry classes in this list; getViewTypeCount
            // returns its size.
            itemClasses = Arrays.asList(RecommendIconItem.class, MoreIcon.class);
        }


        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public IconItem getItem(int position) {
            return iconList.get(position);
        }

        /**
         * The entry classes do not override hashCode, so ids are based on object identity.
         */
        @Override
        public long getItemId(int position) {
            return iconList.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            IconItem item = getItem(position);
            return itemClasses.indexOf(item.getClass());
        }

        @Override
        public int getViewTypeCount() {
            return itemClasses.size();
        }

        /**
         * A recycled view is reused as it is and bound again by the entry, which resets its
         * content and tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            IconItem iconItem = getItem(position);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(iconItem.getLayoutResId(), parent, false);
            }

            iconItem.onSetupViews(context, view);

            return view;
        }
    }

    /**
     * Last entry of the grid; it leaves its view untagged so a tap on it opens icon selection.
     */
    private class MoreIcon implements IconItem {
        @Override
        public int getLayoutResId() {
            return R.layout.recommend_icon_more;
        }

        @Override
        public void onSetupViews(Context context, View convertView) {
        }
    }

    /**
     * Entry for the item's origin icon; getOriginIcon is called again at bind time, and a null
     * result leaves the view unbound.
     */
    private class OriginIcon implements IconItem{

        @Override
        public int getLayoutResId() {
            return R.layout.recommend_origin_icon;
        }

        @Override
        public void onSetupViews(Context context, View convertView) {
            Icon icon = getOriginIcon(context);

            if (icon == null)
                return ;

            ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            TextView iconTitle = (TextView) convertView.findViewById(R.id.item_name);
            // When isShortcutItem() is false, the default folder temp icon is both shown and
            // stored as the tag in place of the origin icon.
            if (!isShortcutItem())
                icon = IconUtils.defaultFolderTempIcon();
            // The drawable comes from a copy of the icon, so drawing the tile does not touch the
            // icon that is stored as the tag.
            iconView.setImageDrawable(IconUtils.copyIcon(icon).getDrawable());
            iconTitle.setText(R.string.item_edit_origin_icon);
            convertView.setTag(icon);
        }
    }

    /**
     * Entry for the item's fenrevio icon, laid out like the origin entry and also hidden by an
     * early return when getCustomIcon gives null.
     */
    private class FenrevioIcon implements IconItem {
        @Override
        public int getLayoutResId() {
            return R.layout.recommend_origin_icon;
        }

        @Override
        public void onSetupViews(Context context, View convertView) {
            Icon ico = getCustomIcon(context);
            if (ico == null) {
                return;
            }

            ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            TextView iconTitle = (TextView) convertView.findViewById(R.id.item_name);

            Icon clonedIcon = IconUtils.copyIcon(ico);
            Drawable iconDrawable;
            // A transparent icon has no useful drawable of its own, so a fixed placeholder image
            // stands in for it.
            if (clonedIcon instanceof Icon.TransparentIcon) {
                iconDrawable  = context.getResources().getDrawable(R.drawable.icon_transparency);
            } else {
                iconDrawable = clonedIcon.getDrawable();
            }
            iconView.setImageDrawable(iconDrawable);
            iconTitle.setText(R.string.item_edit_fenrevio_icon);
            // The tag is the uncopied icon, so a tap passes getCustomIcon's result to the change
            // listener.
            convertView.setTag(ico);
        }
    }

    /**
     * Entry for one server-recommended icon; the thumbnail loader fills the image, and the
     * ImageData tag sends a tap to the download task.
     */
    private class RecommendIconItem implements IconItem{
        ImageData imageData;

        RecommendIconItem(ImageData imageData) {
            this.imageData = imageData;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.recommend_icon_imageview;
        }

        @Override
        public void onSetupViews(Context context, View convertView) {
            ImageView iconView = (ImageView)convertView.findViewById(R.id.icon_view);
            iconThumbnailLoader.loadIconImage(imageData, iconView);

            convertView.setTag(imageData);
        }
    }

    /**
     * Contract that ties an entry to its layout resource and to the way it binds that layout's
     * views.
     */
    private interface IconItem {
        int getLayoutResId();
        void onSetupViews(Context context, View convertView);
    }


    /**
     * Makes sure a recommended icon is stored on the device before applying it, with a progress
     * dialog only when a download is needed, and a toast on failure.
     */
    class CheckAndMyIconDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private BuzzProgressDialog progressDialog;
        private Context context;
        private ImageData imageData;
        private IconManager iconManager;
        private IconCache iconLoader;
        private ProgressListener progressListener;

        private String uriString;
        private String contentType;

        /**
         * The dialog is built here on the calling thread, so its message is set before
         * onPreExecute may show it.
         */
        public CheckAndMyIconDownloadTask(Context context, ImageData imageData, ProgressListener listener) {
            this.context = context;
            this.imageData = imageData;
            this.progressListener = listener;
            progressDialog = new BuzzProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.itemicon_progress_download_icon));
        }

        @Override
        protected void onPreExecute() {
            contentType = imageData.getContentType();
            uriString = imageData.getUri();
            iconManager = LauncherApplication.getInstance().getIconManager();

            // Whether the URI is already cached decides if the dialog is shown, and doInBackground
            // reads that state to decide whether to download.
            iconLoader = new IconCache(iconManager, new IconDownloader(), null);

            if (!iconLoader.isCached(uriString))
                DialogUtils.safeShow(progressDialog);
        }

        @Override
        protected Bitmap doInBackground(Void... param) {
            try {
                // Download only when the icon was not cached (progress dialog shown)
                if (progressDialog.isShowing()) {
                    // With no listener, no progress callback is passed; otherwise progress updates
                    // go to the listener's onProgressUpdate.
                    iconLoader.saveMyIcon(uriString, progressListener == null ? null : progressListener::onProgressUpdate);
                }

                // The bitmap is loaded in both paths, so a cached icon that can no longer be read
                // still counts as a failure.
                IconLoaderBase.BitmapResult iconResult = iconManager.loadIconResult(uriString);
                if (iconResult != null) {
                    return iconResult.bitmap;
                }
            } catch (Throwable ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            DialogUtils.safeDismiss(progressDialog);
            if (result != null) {
                changeListener.onChangeIcon(new Icon.MyIcon(Uri.parse(imageData.getUri())));
            } else {
                Toast.makeText(context, R.string.itemicon_network_connection_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the ordered entry list in the background and reports either the full list or a
     * failure to the listener.
     */
    private class RecommendIconLoadTask extends AsyncTask<Void, Void, List<IconItem>> {
        final Context context;
        final AbsItem absItem;
        private final RecommendIconLoadTaskListener listener;

        RecommendIconLoadTask(Context context, AbsItem absItem, RecommendIconLoadTaskListener listener) {
            this.context = context;
            this.absItem = absItem;
            this.listener = listener;
        }

        /**
         * Returns null on any exception, and onPostExecute turns that into onLoadingFailed.
         */
        @Override
        protected List<IconItem> doInBackground(Void... params) {
            // The selection is computed against the item's parent, which is cast to AbsItemContainer.
            SelectedIcon selectedIcon = new RecommendedIconLoader().createDataFromAbsItem(context, (AbsItemContainer) absItem.getParent(), absItem);

            // Selected fields of the computed selection are sent as the recommendation query.
            String componentName = selectedIcon.uriString;
            String intent = selectedIcon.name;
            long backgroundMyIconId = selectedIcon.myiconId;
            long[] myIconIds = selectedIcon.fenrevioIds;

            List<MyIconResponse> recommandedMyIcons = new ArrayList<MyIconResponse>();

            LauncherApplication launcherApplication = LauncherApplication.getInstance();
            HomepackbuzzClientApi clientApi = launcherApplication.getHomepackbuzzClient().getApi();

            List<IconItem> imageDataList = null;

            try {
                // Twenty grid slots are shared. The origin and fenrevio icons each take one, and
                // the request below leaves one more for the "more" item. With both present the
                // count drops to 18 and the request is built with 17.
                int recommendicon_total_page_count = 20;
                imageDataList = new ArrayList<>();

                // The origin and fenrevio entries go first, so they lead the grid ahead of the
                // recommended icons.
                if (getOriginIcon(context) != null) {
                    recommendicon_total_page_count--;
                    IconItem ico = new OriginIcon();
                    imageDataList.add(ico);
                }

                if (getCustomIcon(context) != null) {
                    recommendicon_total_page_count--;
                    IconItem ico = new FenrevioIcon();
                    imageDataList.add(ico);
                }

                // One slot of the page is kept for the "more" item
                recommandedMyIcons= clientApi.getRecommandedMyIcons(componentName, intent, backgroundMyIconId, myIconIds, new PageRequest(0, recommendicon_total_page_count - 1)).getContent();
                for(MyIconResponse myIconResponse : recommandedMyIcons) {
                    ImageData imageData = new ImageData();
                    // Each recommendation becomes a URI under the my-icon base whose path is the
                    // icon's id, which is the same URI the download task later caches and loads.
                    imageData.setUri(ImageUris.myIconUri.buildUpon().path(myIconResponse.getId() + "").build().toString());
                    imageData.setWidth(myIconResponse.getWidth());
                    imageData.setHeight(myIconResponse.getHeight());
                    imageData.setDpi(myIconResponse.getDpi());
                    imageData.setType(myIconResponse.getType() + "");
                    // Every recommendation is marked with the content type "myicon", which the
                    // download task reads back in onPreExecute.
                    imageData.setContentType("myicon");
                    imageData.setProhibited(myIconResponse.isProhibited());

                    IconItem iconItem = new RecommendIconItem(imageData);
                    imageDataList.add(iconItem);
                }

                // The "more" entry is added only when the request succeeds, so it is always the
                // last entry of a list that was loaded.
                IconItem moreItem  = new MoreIcon();
                imageDataList.add(moreItem);
            } catch(Exception ex) {
                ex.printStackTrace();
                imageDataList = null;
            }
            return imageDataList;
        }

        @Override
        protected void onPostExecute(List<IconItem> result) {
            if (result != null)
                listener.onLoadingComplete(result);
            else
                listener.onLoadingFailed();
        }
    }

    /**
     * Callback for the loading task, called on the main thread from onPostExecute.
     */
    interface RecommendIconLoadTaskListener {
        void onLoadingComplete(List<IconItem> result);
        void onLoadingFailed();
    }
}
