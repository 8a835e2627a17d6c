/*
 * Binds one downloaded fenrevio to a recycled timeline row: a month divider when its download
 * month differs from the row above, the author's photo and name, the download date, one card per
 * screenshot, and click tags for the author homepage, detail page and share buttons. Images load
 * through this item's bitmap loader, and views are tagged with the author or URL so late results
 * for a rebound row are dropped. onMovedToScrapHeap cancels loads still pending.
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

import com.quabevik.aqua.launcher.libcore.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Timeline row for one downloaded fenrevio. Each item has its own bitmap loader, so cancelling on
 * recycle affects only this item's loads.
 */
public class FenrevioTimelineItem implements FenrevioTimelineLoadableItem{
    private long fenrevioId;
    private List<String> screenshotUrls;
    private Date dlTime;
    private FenrevioAuthor author;
    private FenrevioTimelineBitmapLoader bitmapLoader;

    public FenrevioTimelineItem(long fenrevioId) {
        this.fenrevioId = fenrevioId;
        bitmapLoader = new FenrevioTimelineBitmapLoader();
    }

    public void setFenrevioId(long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    public void setDlTime(Date dlTime) {
        this.dlTime = dlTime;
    }

    public void setScreenshotUrls(List<String> screenshotUrls) {
        this.screenshotUrls = screenshotUrls;
    }

    public long getFenrevioId() {
        return fenrevioId;
    }

    public List<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    public Date getDlTime() {
        return dlTime;
    }
    public void setAuthor(FenrevioAuthor author)
    {
        this.author = author;
    }

    public FenrevioAuthor getAuthor()
    {
        return author;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fenrevio_timeline_listrow;
    }

    @Override
    public void onSetupViews(Context context, BaseAdapter adapter, View convertView, View.OnClickListener clickListener, int position) {
        // Row data comes from the adapter's item at this position, while image loads go through
        // this item's own loader.
        FenrevioTimelineItem downloadedFenrevio = (FenrevioTimelineItem) adapter.getItem(position);

        // DateDivider view
        View dateDivder = convertView.findViewById(R.id.date_divider);
        TextView dateDividerText = (TextView) dateDivder.findViewById(R.id.date_divider_text);

        // The first row never shows a divider; later rows compare with the item directly above.
        if (position > 0) {
            // Null means the above item is not a downloaded fenrevio or falls in the same month.
            String currentDate = willShowDateDivider((FenrevioTimelineLoadableItem)adapter.getItem(position - 1), downloadedFenrevio, position);
            if (currentDate != null) {
                dateDividerText.setText(currentDate);
                dateDivder.setVisibility(View.VISIBLE);
            } else {
                dateDivder.setVisibility(View.GONE);
            }
        } else {
            dateDivder.setVisibility(View.GONE);
        }
        // Author part
        ImageView authorPhoto = (ImageView) convertView.findViewById(R.id.author_photo);
        // Clears the previous author's photo so a recycled row shows nothing until the new photo
        // arrives.
        authorPhoto.setImageDrawable(null);
        TextView authorName = (TextView) convertView.findViewById(R.id.author_name);

        TextView downloadDate = (TextView) convertView.findViewById(R.id.download_date);
        FenrevioTimelinePagedView screenShotsContainer = (FenrevioTimelinePagedView) convertView.findViewById(R.id.screenshot_container);

        // Detail link
        View authorContainer = convertView.findViewById(R.id.fenrevio_author);
        View fenrevioDetail = convertView.findViewById(R.id.fenrevio_detail);
        // Share
        View shareFenrevio = convertView.findViewById(R.id.share_fenrevio);

        // Author photo Bitmap load Task
        FenrevioAuthor author = downloadedFenrevio.getAuthor();
        // The tag must be set before the load starts, because showUserPhoto compares the finished
        // URL against this author.
        authorPhoto.setTag(author);
        // Stops any fade left over from a previous bind and restores full opacity, since
        // showUserPhoto starts its fade from alpha 0.
        authorPhoto.animate().cancel();
        authorPhoto.setAlpha(1.0f);
        if( author != null){
            bitmapLoader.loadUserPhoto(context, author, authorPhoto);
            authorName.setText(author.getFullName());
        } else {
            // With no author no photo load starts, and the null tag makes any older photo task for
            // this view draw nothing.
            authorName.setText("Unknown");
        }

        // Download Date
        Date date = downloadedFenrevio.getDlTime();
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // dlTime must be set; Calendar.setTime throws on a null Date.
        c.setTime(date);
        // Calendar months are zero-based, hence the plus one; parts are not zero-padded, so the
        // fourth month prints as 4, not 04.
        downloadDate.setText(c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH));

        // Screenshot
        screenShotsContainer.removeAllViews();
        // Screenshot Bitmap load Task
        for (String url : downloadedFenrevio.getScreenshotUrls()) {
            // New card views are built on every bind because the container was emptied just above.
            ImageView imageView = getScreenshotView(context);
            FrameLayout imageViewContainer = new FrameLayout(context);
            imageViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageViewContainer.setBackgroundResource(R.drawable.cardview_shadow);
            // INVISIBLE keeps the card's layout space while hiding it until showScreenshot reveals
            // it.
            imageViewContainer.setVisibility(View.INVISIBLE);
            imageViewContainer.addView(imageView);
            // The URL tag is what showScreenshot checks before drawing into this card.
            imageView.setTag(url);

            screenShotsContainer.addView(imageViewContainer);
            // The card must already hold its image view here, since the load task reads the first
            // child in its constructor.
            bitmapLoader.loadScreenshots(context, url, imageViewContainer);
            imageViewContainer.setTag(new DlFenrevioContentClickItem(downloadedFenrevio, FenrevioTimelineActivity.ContentsAction.DETAIL));
            imageViewContainer.setOnClickListener(clickListener);
        }

        // Detail Link Button add Tag, add clickListener
        authorContainer.setTag(new DlFenrevioContentClickItem(downloadedFenrevio, FenrevioTimelineActivity.ContentsAction.AUTHOR_HOMEPAGE));
        fenrevioDetail.setTag(new DlFenrevioContentClickItem(downloadedFenrevio, FenrevioTimelineActivity.ContentsAction.HOMEPACKBUZZ_PAGE));
        shareFenrevio.setTag(new DlFenrevioContentClickItem(downloadedFenrevio, FenrevioTimelineActivity.ContentsAction.SHARE));

        authorContainer.setOnClickListener(clickListener);
        fenrevioDetail.setOnClickListener(clickListener);
        shareFenrevio.setOnClickListener(clickListener);

        // The row is tagged with this item, not the adapter's item read at the top.
        convertView.setTag(this);
    }

    private ImageView getScreenshotView(Context context) {
        ImageView imageView = new StrokeImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return imageView;
    }

    /**
     * Returns the current item's year and month as "year.month" when they differ from the above
     * item's, otherwise null; the day is ignored. Example: above in month 3 and current in month 2
     * of the same year gives "year.2".
     */
    private String willShowDateDivider(FenrevioTimelineLoadableItem aboveItem, FenrevioTimelineItem currentItem, int position) {
        String s = null;


        if (aboveItem instanceof FenrevioTimelineItem) {
            Date date = ((FenrevioTimelineItem) aboveItem).getDlTime();
            Calendar aboveCalendar = Calendar.getInstance(TimeZone.getDefault());
            aboveCalendar.setTime(date);

            Date currentItemData = currentItem.getDlTime();
            Calendar currentItemCalendar = Calendar.getInstance(TimeZone.getDefault());
            currentItemCalendar.setTime(currentItemData);

            int aboveYear = aboveCalendar.get(Calendar.YEAR);
            int currentYear = currentItemCalendar.get(Calendar.YEAR);
            int aboveMonth = aboveCalendar.get(Calendar.MONTH) + 1;
            int currentMonth = currentItemCalendar.get(Calendar.MONTH) + 1;

            // Year is compared too, so the same month in different years still gets a divider.
            if (aboveYear != currentYear || aboveMonth != currentMonth) {

                s = currentYear + "." + currentMonth;
            }
        }

        return s;
    }

    /**
     * Cancels this item's pending photo and screenshot loads so they never draw into a row reused
     * for another item.
     */
    public void onMovedToScrapHeap() {
        bitmapLoader.clearLoadTask();
    }

    /**
     * Click tag that pairs the fenrevio with the action its view triggers, so one shared listener
     * can tell the buttons apart.
     */
    public class DlFenrevioContentClickItem {
        FenrevioTimelineItem downloadedFenrevio;
        FenrevioTimelineActivity.ContentsAction action;

        public DlFenrevioContentClickItem(FenrevioTimelineItem downloadedFenrevio, FenrevioTimelineActivity.ContentsAction action) {
            this.downloadedFenrevio = downloadedFenrevio;
            this.action = action;
        }
    }
}
