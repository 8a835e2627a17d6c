/*
 * Builds the detail pager from one timeline row's pager and sends its buttons back to the
 * activity. setChildrenBitmap has to run before setScreenshotIndex because the index refers to the
 * copied pages, and the activity's DETAIL click calls them in that order. Each button treats
 * actionListener as an ActivityActionDelegate whose callback holds the activity and the item. It
 * uses these to collapse the view, start a share or open the fenrevio page. The child views are
 * looked up in onFinishInflate, so the fields stay null until the layout has been inflated into
 * this frame.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.DrawableWrapper;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.appwidget.view.ViewClickDispatcher;

/**
 * Full-screen pager showing copies of one fenrevio's screenshots, with close, share and detail
 * buttons.
 */
public class FenrevioTimelineDetailView extends FrameLayout {
    public View background;

    public FenrevioTimelineActivity.ActionListener actionListener;
    public PagedView screenshotContainer;
    public View bottomContainer;
    public View closeButton;
    public View shareButton;
    public View detailButton;

    public FenrevioTimelineDetailView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.fenrevio_timeline_detail_view, FenrevioTimelineDetailView.this, true);

        background = findViewById(R.id.background);
        screenshotContainer = (PagedView) findViewById(R.id.screenshot_container);
        bottomContainer = findViewById(R.id.bottom_container);
        closeButton = findViewById(R.id.close);
        shareButton = findViewById(R.id.share_fenrevio_in_detail);
        detailButton = findViewById(R.id.fenrevio_detail_in_detail);

        closeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        detailButton.setOnClickListener(clickListener);

        // View.setOnClickListener marks the view clickable even when given null. Taps on the
        // background are therefore consumed here and don't reach the list underneath.
        background.setOnClickListener(null);
    }


    /**
     * Close collapses the view through the activity's imageExpander, the same way a back press
     * does. Share and detail reuse the activity's static helpers with the delegate's item.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == closeButton) {
                ActivityActionDelegate delegate = ((ActivityActionDelegate) actionListener);
                delegate.callback.activity.imageExpander.expand();
            } else if (v == shareButton) {
                ActivityActionDelegate delegate = ((ActivityActionDelegate) actionListener);
                FenrevioTimelineActivity.startShare(delegate.callback.activity, delegate.callback.holder);
            } else if (v == detailButton) {
                ActivityActionDelegate delegate = ((ActivityActionDelegate) actionListener);
                FenrevioTimelineActivity.openFenrevioPage(delegate.callback.activity, delegate.callback.holder.fenrevioId);
            }
        }
    };

    // Copies the screenshots of the given paged view into the detail pager, fitted and centered.
    public void setChildrenBitmap(FenrevioTimelinePagedView pagedView) {
        // Old pages are cleared first so screenshots from a previously opened row don't remain.
        // One page is added per source child, keeping indices equal to the source pager's.
        screenshotContainer.removeAllViews();
        for (int i = 0; i < pagedView.getChildCount(); i++) {
            FrameLayout container = (FrameLayout) pagedView.getChildAt(i);
            ImageView child = (ImageView) container.getChildAt(0);

            // The page is added even when the source has no drawable yet, so the page count still
            // matches. Only pages with a bitmap get a click listener.
            ImageView imageView = new StrokedImageView(getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            BitmapDrawable drawable = (BitmapDrawable) child.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                DrawableWrapper wrapper = new DrawableWrapper();
                imageView.setImageDrawable(wrapper);
                wrapper.wrapped = new ScaledBitmapDrawable(bitmap);
                wrapper.applyState();


                // Fits the bitmap inside the container at its own aspect ratio and centres it.
                // Example: a 1080x1920 container (ratio 0.5625) and a 1000x1000 image (ratio 1):
                // 0.5625 > 1 is false, so w=1080, h=1080, and the offset is (0, 420).
                float originalRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

                float width = screenshotContainer.getWidth();
                float height = screenshotContainer.getHeight();

                int w;
                int h;
                if ((width / height) > originalRatio) {
                    h = (int) height;
                    w = (int) (h * originalRatio);
                } else {
                    w = (int) width;
                    h = (int) (w / originalRatio);
                }
                Rect rect = new Rect(0, 0, w, h);
                rect.offset((screenshotContainer.getWidth() - w) / 2, (screenshotContainer.getHeight() - h) / 2);

                wrapper.bounds.set(rect);
                wrapper.applyState();
                imageView.setOnClickListener(new ViewClickDispatcher(this, 15));
            }

            screenshotContainer.addView(imageView);
        }
    }

    public void setScreenshotIndex(int i) {
        screenshotContainer.setCurrentPage(i);
    }

    /**
     * Page indices follow the child order built in setChildrenBitmap.
     */
    public int getScreenshotIndex() {
        return screenshotContainer.getCurrentPage();
    }
}
