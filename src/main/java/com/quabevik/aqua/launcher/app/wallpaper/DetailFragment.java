/*
 * Shows one wallpaper image in a fragment, picked by a URI passed in the arguments, and offers
 * actions on it. onCreateView reads the arguments, resolves the image through the shared
 * IconManager and turns on either the normal or the promotion layout group. Background tasks fetch
 * the full image and, in promotion mode, the screenshots. They set imageLoaded and errorCause,
 * which the apply handler and the error view read later. Apply, delete and bookmark are passed to
 * the host activity through a cast, so the fragment must be hosted by WallpaperBrowseActivity.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.dialog.BuzzBalloonLoadingDrawable;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.IconDownloader;
import com.quabevik.aqua.launcher.app.myicon.showcase.IconThumbnailLoader;
import com.quabevik.aqua.launcher.app.myicon.showcase.ThumbnailDrawable;
import com.quabevik.aqua.launcher.app.service.FenrevioScreenshotLoader;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.util.ExceptionHandler;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.RoundedImageView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper detail screen with two modes. Promotion mode (prohibited, or no uri) shows fenrevio
 * screenshots. Normal mode shows the icon with apply, delete, bookmark and fenrevio buttons.
 */
public class DetailFragment extends Fragment {

    /**
     * Argument keys read by onCreateView. Callers put their values in the fragment's arguments
     * Bundle under these constants.
     */
    public static final String KEY_URISTRING = "target_uri_string";
    public static final String KEY_PROHIBITED = "prohibited";
    public static final String KEY_FROM = "from";
    public static final String KEY_BITMAP = "bitmap";
    public static final String KEY_FENREVIO_ID = "fenrevio_id";
    public static final String KEY_SCREENSHOT_URLS = "screenshot_urls";
    public static final String KEY_REMOVABLE = "remoable";

    private String uriString;
    private RoundedImageView detailImageView;
    private ImageData imageItem;
    /**
     * Field initializers run during construction, so the application's icon manager must exist by
     * then. The thumbnail loader shares that same manager.
     */
    private IconManager iconManager = LauncherApplication.getInstance().getIconManager();
    private IconThumbnailLoader iconThumbnailLoader = new IconThumbnailLoader(iconManager);

    private View applyButton;

    private long fenrevioId;
    private View loadingGroup;
    private TextView descriptionText;
    private View errorGroup;

    /**
     * imageLoaded becomes true only once the download task shows the full bitmap. errorCause holds
     * the latest failure from either background task and feeds the toast and the error group.
     */
    private boolean imageLoaded;
    private Throwable errorCause;
    private View normalGroup;
    private View promotionGroup;
    private boolean prohibited;
    private PromotionFenrevioEffectView promotionEffectView;
    private ProgressBar progressBar;
    private String from;
    private View bookmarkEffectView;
    /**
     * Built on the first bookmark that returns true, then reused.
     */
    private AnimatorSet bookMarkAnimator;

    public DetailFragment() {
        // Center-crop drawing applies to the cached thumbnails that fillDetailImageContent takes
        // from this loader.
        iconThumbnailLoader.setThumbnailDrawType(ThumbnailDrawable.DrawType.centerCrop);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments must not be null here. Every key is optional: an absent key reads as null,
        // 0 or false.
        Bundle args = getArguments();
        uriString = args.getString(KEY_URISTRING);
        // getLong gives 0 when the key is absent, and 0 is what hides the go-to-fenrevio button
        // below.
        long argFenrevioId = args.getLong(KEY_FENREVIO_ID);
        prohibited = args.getBoolean(KEY_PROHIBITED, false);
        boolean removable = args.getBoolean(KEY_REMOVABLE, false);
        String[] screenshotUrls = args.getStringArray(KEY_SCREENSHOT_URLS);
        from = args.getString(KEY_FROM);
        fenrevioId = argFenrevioId;
        // The bitmap argument is shown only in promotion mode when no uri was given, and it also
        // changes the description text.
        Bitmap iconBitmap = args.getParcelable(KEY_BITMAP);

        View rootView = inflater.inflate(R.layout.wallpaper_browse_detail_fragment, container, false);

        // Consume all touches so they don't reach the views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A missing uri forces promotion mode. A uri the icon manager can't find closes the screen
        // at once and returns the bare layout, which leaves every view field unset.
        if (uriString == null) {
            prohibited = true;
        } else {
            imageItem = iconManager.findImageByUri(uriString);
            if (imageItem == null) {
                getFragmentManager().popBackStack();
                return rootView;
            }
        }

        normalGroup = rootView.findViewById(R.id.normal_group);
        promotionGroup = rootView.findViewById(R.id.promotion_group);
        bookmarkEffectView = rootView.findViewById(R.id.bookmark_effect);

        // In promotion mode the bookmark effect and the normal group are hidden. The apply button
        // and the screenshot view both open the fenrevio page instead of applying anything.
        if (prohibited) {
            bookmarkEffectView.setVisibility(View.GONE);
            normalGroup.setVisibility(View.GONE);
            promotionGroup.setVisibility(View.VISIBLE);

            detailImageView = (RoundedImageView)promotionGroup.findViewById(R.id.detail_image);
            // With a uri, the stored image loads the usual way. Without one, the passed bitmap is
            // drawn borderless and centered, and it fades in only if the view had no drawable yet.
            if (uriString != null) {
                fillDetailImageContent(imageItem, detailImageView);
            } else if (iconBitmap != null) {
                detailImageView.setEnableBorder(false);
                detailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                setBitmapToIconView(iconBitmap, detailImageView, true);
            }

            View closeButton = promotionGroup.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            applyButton = promotionGroup.findViewById(R.id.apply_button);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFenrevio(fenrevioId);
                }
            });

            promotionEffectView = (PromotionFenrevioEffectView)promotionGroup.findViewById(R.id.promotion_effect_view);
            promotionEffectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFenrevio(fenrevioId);
                }
            });

            descriptionText = (TextView)promotionGroup.findViewById(R.id.description_text);
            // A passed bitmap replaces the description with a download prompt. Either text stays
            // hidden until the screenshots arrive.
            if (iconBitmap != null) {
                descriptionText.setText(R.string.related_quickaccess_fenrevio_download_msg);
            }

            loadingGroup = promotionGroup.findViewById(R.id.loading_group);
            loadingGroup.setVisibility(View.GONE);
            errorGroup = promotionGroup.findViewById(R.id.error_group);
            errorGroup.setVisibility(View.GONE);
            progressBar = (ProgressBar)loadingGroup.findViewById(R.id.progress);

            // INVISIBLE rather than GONE keeps their layout space, so nothing shifts when they
            // appear after loading.
            promotionEffectView.setVisibility(View.INVISIBLE);
            descriptionText.setVisibility(View.INVISIBLE);

            // The spinner must be shown before the task starts because the task's onPostExecute
            // hides it. The task runs on the network executor.
            showLoadingForScreenshot();
            new FenrevioScreenshotLoadTask(getActivity(), fenrevioId, screenshotUrls).executeOnExecutor(ThreadPoolManager.getNetworkExecutor());

        } else {
            // Whether a favorite record exists for this uri sets the bookmark button's starting
            // selected state.
            boolean isFavorite = LauncherApplication.getInstance().getFavoriteMyIconDataDao().findByUri(uriString) != null;

            bookmarkEffectView.setVisibility(View.VISIBLE);
            // The view is visible but fully transparent, so the bookmark animation can fade it in
            // later.
            bookmarkEffectView.setAlpha(0);

            normalGroup.setVisibility(View.VISIBLE);
            promotionGroup.setVisibility(View.GONE);

            detailImageView = (RoundedImageView)normalGroup.findViewById(R.id.detail_image);
            // Tapping the image does the same as pressing apply.
            detailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApplyButtonClick();
                }
            });
            fillDetailImageContent(imageItem, detailImageView);

            View closeButton = normalGroup.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            View deleteButton = rootView.findViewById(R.id.delete_button);
            // Delete hands the image's uri to the activity. When the image is not removable, the
            // button is taken out of the layout.
            if(removable) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WallpaperBrowseActivity) getActivity()).onDeleteInDetail(imageItem.getUri());
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            View gotoFenrevioButton = rootView.findViewById(R.id.goto_fenrevio_text);
            // A zero id means there is no fenrevio page, so the link is hidden but keeps its
            // space.
            if (fenrevioId != 0) {
                gotoFenrevioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFenrevio(fenrevioId);
                    }
                });
            } else {
                gotoFenrevioButton.setVisibility(View.INVISIBLE);
            }

            View bookmark = rootView.findViewById(R.id.bookmark_button);
            bookmark.setSelected(isFavorite);
            // Bookmarking is offered only for fenrevio my-icons that cannot be removed here.
            if (IconUtils.isMyIconUriString(uriString) && !removable) {
                bookmark.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        markBookmarkBg(uriString, fenrevioId);
                        // After a toggle, the selected state is read back from the store rather
                        // than flipped, so it matches what was actually saved.
                        v.setSelected(LauncherApplication.getInstance().getFavoriteMyIconDataDao().findByUri(uriString) != null);
                    }
                });
            } else {
                bookmark.setVisibility(View.GONE);
            }

            applyButton = rootView.findViewById(R.id.apply_button);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApplyButtonClick();
                }
            });
        }

        return rootView;
    }

    /**
     * Applying works only after the full image has been shown. Before that, a toast explains why:
     * the mapped error message if a load failed, otherwise a loading message. If mapping the error
     * throws, the unknown server error message is used.
     */
    private void onApplyButtonClick() {
        if (imageLoaded) {
            applyWallpaper(uriString);
        } else {
            int resId = 0;
            if (errorCause != null) {
                ExceptionHandler.ErrorType errorType;
                try {
                    errorType = ExceptionHandler.getErrorType(getActivity(), errorCause);
                } catch (Throwable t) {
                    t.printStackTrace();
                    errorType = ExceptionHandler.ErrorType.ServerUnknownError;
                }
                resId = errorType.errorMessageResId;
            } else {
                resId = R.string.loading_msg;
            }
            BuzzToast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFenrevio(long fenrevioId) {
        // Opens the page at "/fenrevio/<id>", for example "/fenrevio/42".
        HomepackbuzzActivity.Launcher.openActivity(getActivity(), null, "/fenrevio/"+fenrevioId, null);

        // The log label tells promotion mode from normal mode, and the from argument is attached.
        UserEventTrackingHelper.pushGeneralEvent(getActivity(), "ue_press",
                prohibited ? "Show theme in wallpaper, promotion" : "Show theme in wallpaper, normal", from);
    }

    /**
     * The activity does the applying; this method only delegates and logs the press.
     */
    private void applyWallpaper(String uriString) {
        ((WallpaperBrowseActivity) getActivity()).onApplyWallpaperInDetail(uriString);

        UserEventTrackingHelper.pushGeneralEvent(getActivity(), "ue_press", "Apply wallpaper in preview", from);
    }

    /**
     * The activity's boolean result decides whether the badge animation plays. The press is logged
     * in both cases.
     */
    private void markBookmarkBg(String uriString, long fenrevioId) {
        boolean bookmark = ((WallpaperBrowseActivity) getActivity()).onBookmark(uriString, fenrevioId);
        if (bookmark) {
            // The animation grows from 0.6 to full scale while fading in over 350 ms, waits 800
            // ms, then shrinks to 0 while fading out over 350 ms. That is 350 + 800 + 350 = 1500
            // ms in all.
            if (bookMarkAnimator == null) {
                AnimatorSet showingAnim = new AnimatorSet();
                showingAnim.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.SCALE_X, 0.6f, 1f);
                scaleXAnimator.setDuration(350);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.SCALE_Y, 0.6f, 1f);
                scaleYAnimator.setDuration(350);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.ALPHA, 0f, 1f);
                alphaAnimator.setDuration(350);
                showingAnim.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

                AnimatorSet dismissAnim = new AnimatorSet();
                dismissAnim.setStartDelay(800);
                dismissAnim.setInterpolator(new AccelerateInterpolator());
                alphaAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.ALPHA, 1f, 0f);
                alphaAnimator.setDuration(350);
                scaleXAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.SCALE_X, 1f, 0f);
                scaleXAnimator.setDuration(350);
                scaleYAnimator = ObjectAnimator.ofFloat(bookmarkEffectView, View.SCALE_Y, 1f, 0f);
                scaleYAnimator.setDuration(350);
                dismissAnim.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);

                AnimatorSet animSet = new AnimatorSet();
                animSet.playSequentially(showingAnim, dismissAnim);
                bookMarkAnimator = animSet;
            }

            // Cancelling before starting makes repeated taps restart a running animation from the
            // beginning.
            bookMarkAnimator.cancel();
            bookMarkAnimator.start();
        }

        UserEventTrackingHelper.pushGeneralEvent(getActivity(), "ue_press", "Add or remove my in preview", from);
    }

    /**
     * Resets the load state and shows any cached thumbnail at once without fading. It then starts
     * a background task that fetches and shows the full image.
     */
    protected final void fillDetailImageContent(ImageData imageData, ImageView imageView) {
        imageLoaded = false;
        errorCause = null;

        String uriString = imageData.getUri();

        Bitmap cachedThumbnail = iconThumbnailLoader.getCachedBitmap(uriString);
        if (cachedThumbnail != null) {
            setBitmapToIconView(cachedThumbnail, imageView, false);
        }

        // The tag records which image the view currently shows. The task compares it before
        // drawing, so a late result for a different image is dropped.
        imageView.setTag(imageData);
        CheckAndMyIconDownloadTask iconSettingTask = new CheckAndMyIconDownloadTask(imageData, imageView, null);
        iconSettingTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    /**
     * A null bitmap draws the error icon instead. The fade-in runs only when requested and the
     * view had no drawable, so replacing a thumbnail with the full image swaps with no fade.
     */
    private void setBitmapToIconView(Bitmap bitmap, ImageView imageView, boolean doingAnimation) {
        Context context = imageView.getContext();

        Drawable iconDrawable = null;
        if (bitmap != null) {
            iconDrawable = new ScaledBitmapDrawable(bitmap);
        } else {
            iconDrawable = context.getResources().getDrawable(R.drawable.ic_myicon_error);
        }
        if (iconDrawable != null) {
            boolean animateIn = imageView.getDrawable() == null ? doingAnimation : false;

            imageView.setImageDrawable(iconDrawable);
            if (animateIn) {
                imageView.setAlpha(0);
                imageView.animate().alpha(1f).start();
            } else {
                imageView.setAlpha(1f);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the spinner is hidden on pause; the screenshot task is not cancelled here.
        hideLoadingForScreenshot();
    }

    /**
     * loadingGroup is assigned only in promotion mode, so this method and hideLoadingForScreenshot
     * do nothing in normal mode.
     */
    private void showLoadingForScreenshot() {
        if (loadingGroup != null) {
            loadingGroup.setVisibility(View.VISIBLE);

            Drawable loadingDrawable = new BuzzBalloonLoadingDrawable(getActivity());
            progressBar.setIndeterminateDrawable(loadingDrawable);
        }
    }

    private void hideLoadingForScreenshot() {
        if (loadingGroup != null) {
            loadingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the cause to a message the same way the apply toast does, with the same fallback.
     * errorGroup is set only in promotion mode, so nothing is shown in normal mode.
     */
    private void showError(Throwable t) {
        if (errorGroup != null) {
            errorGroup.setVisibility(View.VISIBLE);
            TextView tv = (TextView)errorGroup.findViewById(R.id.error_text);

            ExceptionHandler.ErrorType errorType;
            try {
                errorType = ExceptionHandler.getErrorType(getActivity(), t);
            } catch(Throwable e2) {
                errorType = ExceptionHandler.ErrorType.ServerUnknownError;
            }
            tv.setText(errorType.errorMessageResId);
        }
    }

    /**
     * Runs off the main thread and returns the full bitmap for one image, or null. Any failure is
     * stored in errorCause.
     */
    class CheckAndMyIconDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageData imageData;
        private ProgressListener progressListener;
        private ImageView imageView;

        public CheckAndMyIconDownloadTask(ImageData imageData, ImageView imageView, ProgressListener progressListener) {
            this.imageData = imageData;
            this.progressListener = progressListener;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final String contentType = imageData.getContentType();
            final String uriString = imageData.getUri();

            try {
                // For content type "myicon", the icon is downloaded and cached first if the cache
                // doesn't already hold it. Other types load directly.
                if (contentType.equals("myicon")) {
                    IconCache iconLoader =  new IconCache(iconManager, new IconDownloader(), null);
                    if(!iconLoader.isCached(uriString)) {
                        // The listener is adapted through a method reference only when one is
                        // given. The only caller shown passes null.
                        iconLoader.saveMyIcon(uriString, progressListener == null ? null : progressListener::onProgressUpdate);
                    }
                }

                // A null result makes the task return null without setting errorCause, so a later
                // apply tap shows the loading message.
                IconLoaderBase.BitmapResult mipmapBitmap = iconManager.loadIconResult(uriString);
                if (mipmapBitmap != null) {
                    Bitmap bitmap = mipmapBitmap.bitmap;
                    return bitmap;
                }
            } catch (Throwable t) {
                errorCause = t;
            }

            return null;
        }

        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is drawn only if the view still carries the same image tag. imageLoaded
            // is set only here, and that is what enables applying.
            if (bitmap != null && imageData.equals(imageView.getTag())) {
                setBitmapToIconView(bitmap, imageView, true);
                imageLoaded = true;
            }
        }
    }

    /**
     * Loads every screenshot of one fenrevio. The URLs come from the arguments, or from the API
     * when none were passed.
     */
    class FenrevioScreenshotLoadTask extends AsyncTask<Void, Void, Bitmap[]> {

        private Context context;
        private long fenrevioId;
        private String[] screenshotUrls;

        public FenrevioScreenshotLoadTask(Context context, long fenrevioId, String[] screenshotUrls) {
            this.context = context;
            this.fenrevioId = fenrevioId;
            this.screenshotUrls = screenshotUrls;
        }

        @Override
        protected Bitmap[] doInBackground(Void... params) {
            Bitmap[] outBitmap = null;
            try {
                // Screenshots are requested at half the screen width, for example 540 px on a 1080
                // px wide display.
                int reqWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5f);

                List<Long> fenrevioIds = new ArrayList<Long>();
                fenrevioIds.add(fenrevioId);

                if(screenshotUrls == null) {
                    // The request lists only this fenrevio's id, so only the first detail entry is
                    // read.
                    DetailedFenrevioResponse fenrevioResponse = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getDetailedFenrevio(fenrevioIds, "screenshots").get(0);
                    List<FenrevioTimelineScreenshotResponse> screenshotResponse = fenrevioResponse.getScreenshots();
                    screenshotUrls = new String[screenshotResponse.size()];
                    for (int i=0; i<screenshotUrls.length; i++) {
                        screenshotUrls[i] = screenshotResponse.get(i).getUrl();
                    }
                }

                // URLs are loaded one at a time. A null bitmap from the loader stays in its slot
                // and is checked in onPostExecute.
                outBitmap = new Bitmap[screenshotUrls.length];
                for (int i=0; i<screenshotUrls.length; i++) {
                    String url = screenshotUrls[i];
                    outBitmap[i] = new FenrevioScreenshotLoader(url, context, reqWidth).getScreenshotBitmap();
                }

            } catch (Throwable t) {
                // The failure is kept for showError. The result is then either null or an array
                // with empty slots, and onPostExecute treats both as an error.
                t.printStackTrace();
                errorCause = t;
            }

            return outBitmap;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmap) {
            boolean errorDetected = false;

            // Success needs one non-null bitmap for each URL. Any gap shows the error group with
            // the stored cause.
            if (bitmap == null || bitmap.length != screenshotUrls.length) {
                errorDetected = true;
            } else {
                for (int i=0; i<bitmap.length; i++) {
                    if (bitmap[i] == null) {
                        errorDetected = true;
                        break;
                    }
                }
            }

            if (!errorDetected) {
                // The effect view gets all the screenshots and starts its show, and only then do
                // it and the description become visible.
                promotionEffectView.setScreenShots(bitmap);
                promotionEffectView.startShow();
                promotionEffectView.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                showError(errorCause);
            }

            // The spinner is hidden on both the success path and the error path.
            hideLoadingForScreenshot();
        }
    }

}
