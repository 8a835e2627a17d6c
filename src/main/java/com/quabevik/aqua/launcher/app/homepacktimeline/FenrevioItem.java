/*
 * Timeline row for one downloaded homepack. bindView fills a recycled list row from the adapter
 * item: an optional month divider, the author photo and name, the download date, a paged strip of
 * screenshot frames, and tagged action buttons. The author photo and every screenshot load on the
 * io scheduler and are delivered on the main thread. Their subscriptions go into this instance's
 * CompositeDisposable. Click handling is left to the caller's listener, which reads an ActionTag
 * from each clicked view.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.MultiCallback;
import com.quabevik.aqua.launcher.app.fenrevio.CategoryBoardsCallable;
import com.quabevik.aqua.launcher.buzzhome.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Timeline row for one fenrevio. FenrevioTimelineLoader fills date, author, thumbnailUrls and
 * myIconUrls before the row is bound.
 */
public class FenrevioItem implements TimelineRow {
    /**
     * When null, the row shows the name "Unknown" and loads no photo.
     */
    public FenrevioAuthor author;
    /**
     * Read through Calendar.setTime in bindView, for this row and for the next row's divider, so
     * it must be set before binding.
     */
    public Date date;
    public FenrevioTimelineBitmapLoader loader;
    /**
     * Built from the animated my-icon ids; stays null when the response lists none.
     */
    public Set<String> myIconUrls;
    public long fenrevioId;
    /**
     * Each entry becomes one page in the screenshot container; the field must be non-null before
     * bindView iterates it.
     */
    public List<String> thumbnailUrls;
    /**
     * Gathers every photo and thumbnail subscription bindView starts, and it keeps growing each
     * time the row is bound again.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set as the tag of each clickable view so one shared OnClickListener can tell which item and
     * which action was clicked.
     */
    public class ActionTag {
        public FenrevioTimelineActivity.ContentsAction action;
        public FenrevioItem item;

        public ActionTag(FenrevioItem fenrevioItem, FenrevioTimelineActivity.ContentsAction contentsAction) {
            this.item = fenrevioItem;
            this.action = contentsAction;
        }
    }

    public FenrevioItem(long fenrevioId) {
        this.fenrevioId = fenrevioId;
        // Each item owns its own bitmap loader, which bindView passes to every load callable and
        // callback.
        this.loader = new FenrevioTimelineBitmapLoader();
    }

    @Override
    public void bindView(Context context, BaseAdapter baseAdapter, View view, View.OnClickListener onClickListener, int position) {
        String format;
        // Row data comes from the adapter's item at position, while loader and disposables belong
        // to this instance. The adapter must hold a FenrevioItem at this position for the cast to
        // succeed.
        FenrevioItem fenrevioItem = (FenrevioItem) ((FenrevioTimelineAdapter) baseAdapter).items.get(position);
        View dateDivider = view.findViewById(R.id.date_divider);
        TextView dateDividerText = (TextView) dateDivider.findViewById(R.id.date_divider_text);
        if (position <= 0) {
            // The first row never shows a divider.
            dateDivider.setVisibility(View.GONE);
        } else {
            // A preceding row that is not a FenrevioItem also hides the divider.
            TimelineRow item = (TimelineRow) baseAdapter.getItem(position - 1);
            if (item instanceof FenrevioItem) {
                Date previousDate = ((FenrevioItem) item).date;
                Calendar previousCalendar = Calendar.getInstance(TimeZone.getDefault());
                previousCalendar.setTime(previousDate);
                Date rowDate = fenrevioItem.date;
                Calendar rowCalendar = Calendar.getInstance(TimeZone.getDefault());
                rowCalendar.setTime(rowDate);
                // Show a year.month divider only when the month changes
                if (previousCalendar.get(Calendar.YEAR) == rowCalendar.get(Calendar.YEAR) && previousCalendar.get(Calendar.MONTH) + 1 == rowCalendar.get(Calendar.MONTH) + 1) {
                    format = null;
                } else {
                    format = rowCalendar.get(Calendar.YEAR) + "." + (rowCalendar.get(Calendar.MONTH) + 1);
                }
            } else {
                format = null;
            }
            if (format != null) {
                dateDividerText.setText(format);
                dateDivider.setVisibility(View.VISIBLE);
            } else {
                dateDivider.setVisibility(View.GONE);
            }
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.author_photo);
        // Clears the previous image so a recycled row does not show another author's photo while
        // the new one loads.
        imageView.setImageDrawable(null);
        TextView authorName = (TextView) view.findViewById(R.id.author_name);
        TextView downloadDate = (TextView) view.findViewById(R.id.download_date);
        FenrevioTimelinePagedView fenrevioTimelinePagedView = (FenrevioTimelinePagedView) view.findViewById(R.id.screenshot_container);
        View authorButton = view.findViewById(R.id.fenrevio_author);
        View detailButton = view.findViewById(R.id.fenrevio_detail);
        View shareButton = view.findViewById(R.id.share_fenrevio);
        FenrevioAuthor fenrevioAuthor = fenrevioItem.author;
        // The tag records which author this binding belongs to.
        imageView.setTag(fenrevioAuthor);
        // Stops any animation left on the recycled view and restores full opacity before the new
        // load.
        imageView.animate().cancel();
        imageView.setAlpha(1.0f);
        if (fenrevioAuthor != null) {
            String photoUrl = fenrevioAuthor.getPhotoUrl();
            // The photo callable runs on Schedulers.io() and the result is observed on the main
            // thread, where views may be touched.
            Maybe photoResult = new MaybeFromCallable<>(new CategoryBoardsCallable(this.loader, context, photoUrl, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            MaybeCallbackObserver photoObserver = new MaybeCallbackObserver<>(new MultiCallback(this.loader, photoUrl, imageView, 1), androidx.room.b_2.C, Functions.EMPTY_ACTION);
            photoResult.subscribe(photoObserver);
            this.disposables.add(photoObserver);
            authorName.setText(fenrevioAuthor.getFullName());
        } else {
            authorName.setText("Unknown");
        }
        Date rowDate = fenrevioItem.date;
        Calendar rowCalendar = Calendar.getInstance(TimeZone.getDefault());
        rowCalendar.setTime(rowDate);
        // Month gets +1 for display and no field is zero-padded, so the ninth day of the third
        // month shows as "year.3.9".
        downloadDate.setText(rowCalendar.get(Calendar.YEAR) + "." + (rowCalendar.get(Calendar.MONTH) + 1) + "." + rowCalendar.get(Calendar.DAY_OF_MONTH));
        // Removes earlier pages first so rebinding a recycled row does not pile up frames.
        fenrevioTimelinePagedView.removeAllViews();
        for (String thumbnailUrl : fenrevioItem.thumbnailUrls) {
            ImageView strokedImageView = new StrokedImageView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            strokedImageView.setLayoutParams(layoutParams);
            strokedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setBackgroundResource(R.drawable.cardview_shadow);
            // Each frame starts as View.INVISIBLE.
            frameLayout.setVisibility(View.INVISIBLE);
            frameLayout.addView(strokedImageView);
            // The URL tag identifies which screenshot this image view belongs to.
            strokedImageView.setTag(thumbnailUrl);
            fenrevioTimelinePagedView.addView(frameLayout);
            // BitmapLoadTask kind 0 calls loadScreenshotBitmap(context, url), and TimelineCallback
            // kind 0 passes the bitmap, the URL and this frame to showScreenshot.
            Maybe thumbnailResult = new MaybeFromCallable<>(new BitmapLoadTask(this.loader, context, thumbnailUrl, 0)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            MaybeCallbackObserver thumbnailObserver = new MaybeCallbackObserver<>(new TimelineCallback(this.loader, thumbnailUrl, frameLayout, 0), androidx.room.e_2.D, Functions.EMPTY_ACTION);
            thumbnailResult.subscribe(thumbnailObserver);
            this.disposables.add(thumbnailObserver);
            // A click on any screenshot frame carries the DETAIL action.
            frameLayout.setTag(new ActionTag(fenrevioItem, FenrevioTimelineActivity.ContentsAction.DETAIL));
            frameLayout.setOnClickListener(onClickListener);
        }
        // The author, detail and share buttons each get their own action tag and share the one
        // listener.
        authorButton.setTag(new ActionTag(fenrevioItem, FenrevioTimelineActivity.ContentsAction.AUTHOR_HOMEPAGE));
        detailButton.setTag(new ActionTag(fenrevioItem, FenrevioTimelineActivity.ContentsAction.HOMEPACKBUZZ_PAGE));
        shareButton.setTag(new ActionTag(fenrevioItem, FenrevioTimelineActivity.ContentsAction.SHARE));
        authorButton.setOnClickListener(onClickListener);
        detailButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        // The row view is tagged with this instance, not with the adapter item read at the top.
        view.setTag(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fenrevio_timeline_listrow;
    }
}
