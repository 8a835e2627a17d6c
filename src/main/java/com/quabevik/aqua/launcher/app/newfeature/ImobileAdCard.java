/*
 * Shows one native ad from the imobile SDK as a gray card in the new-feature list, using the same
 * NewFeaturable contract as server-driven cards. onSetupViews inflates a fresh card and fills in
 * the ad's title and description. It hands the SDK an ad image request and the action view for
 * click handling. Closing the card or tapping its action area removes the card from its parent and
 * calls resolveNewFeature. getRoundCornerBitmap turns the returned ad image into a bitmap rounded
 * only on its top corners.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.util.Map;

import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

public class ImobileAdCard implements NewFeaturable {

    /**
     * Source of the title, description, image and click handling.
     */
    private final ImobileSdkAdsNativeAdData imobileSdkAdsNativeAdData;
    /**
     * Label for the action button; the ad data does not supply one.
     */
    private final String actionString;

    /**
     * Used only in resolveNewFeature, to ask the home menu to change its blur state.
     */
    private final HomeMenu.Callback homeMenuCallback;

    public ImobileAdCard(ImobileSdkAdsNativeAdData imobileSdkAdsNativeAdData, String actionString, HomeMenu.Callback homeMenuCallback) {
        this.imobileSdkAdsNativeAdData = imobileSdkAdsNativeAdData;
        this.actionString = actionString;
        this.homeMenuCallback = homeMenuCallback;
    }

    @Override
    public void resolveNewFeature(Context context) {
        if (!HomePrefs.SettingsPrefs.BLUR_ENABLED.getValue(context)) {
            homeMenuCallback.requestEnableBlurWorkspaceForcirbly(false);
        }
    }

    @Override
    public boolean willShowFeature(Context context) {
        return true;
    }

    @Override
    public boolean isNewFeature(Context context) {
        return true;
    }

    @Override
    public String getDescription() {
        return imobileSdkAdsNativeAdData.getDescription();
    }

    @Override
    public String getTitle() {
        return imobileSdkAdsNativeAdData.getTitle();
    }

    @Override
    public String getButtonString() {
        return actionString;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public String getColor() {
        return "gray";
    }

    @Override
    public View onSetupViews(final Context context, Map<String, UpdateCardResource> resourceMap, View.OnClickListener listener, int position, View view, ViewGroup viewGroup) {
        final View mainView = LayoutInflater.from(context).inflate(R.layout.imobile_new_feature_view, null, false);
        final View middleView = mainView.findViewById(R.id.middle_view);
        final View bottomView = mainView.findViewById(R.id.action_child);
        final View divider = mainView.findViewById(R.id.divider);
        final ImageView contentDrawableView = (ImageView) mainView.findViewById(R.id.contents);
        final TextView goToFuction = (TextView) mainView.findViewById(R.id.go_to_function);
        final TextView featureTitle = (TextView) mainView.findViewById(R.id.title);
        final TextView featureDescription = (TextView) mainView.findViewById(R.id.description);
        featureTitle.setText(getTitle());
        // The title's line count is known only after layout, so the description is set in a posted
        // runnable. A title that wraps to two lines or more limits the description to 2 lines, and
        // a one-line title allows 3.
        featureTitle.post(new Runnable() {
            @Override
            public void run() {
                if (featureTitle.getLineCount() > 1)
                    featureDescription.setMaxLines(2);
                else
                    featureDescription.setMaxLines(3);

                featureDescription.setText(getDescription());
            }
        });

        goToFuction.setText(getButtonString());

        // Always gray, which matches getColor. Unlike NewFeaturableImpl, no top view background is
        // set.
        UpdateCardResource cardResource = new UpdateCardResourceGray();
        middleView.setBackgroundResource(cardResource.getMiddleViewResId());
        bottomView.setBackgroundResource(cardResource.getBottomViewResId());
        divider.setBackgroundResource(cardResource.getDividerResId());
        final Drawable drawable = context.getResources().getDrawable(cardResource.getButtonResId());
        goToFuction.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        View close = mainView.findViewById(R.id.close);
        // Closing removes the card from whatever parent it is in, then resolves it. mainView must
        // still be attached, or getParent returns null.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) mainView.getParent();
                vg.removeView(mainView);
                resolveNewFeature(context);
            }
        });

        final View action = mainView.findViewById(R.id.action);

        // The image request uses the home activity from the application, not the context passed
        // in.
        loadImageBitmap(LauncherApplication.getInstance().getHomeActivity(), contentDrawableView);
        setActionView(action);

        // The same view as bottomView. A tap on it forwards to the action view, so the click
        // handler registered with the SDK runs after the card is removed and resolved, and the
        // click is then logged as an analytics event.
        View wrappingView = mainView.findViewById(R.id.action_child);
        wrappingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) mainView.getParent();
                vg.removeView(mainView);
                resolveNewFeature(context);
                action.performClick();
                UserEventTrackingHelper.pushGeneralEvent(context, "imobile_ad", "click_imobile_ad");
            }
        });
        return mainView;
    }

    /**
     * Asynchronous: the bitmap arrives through the SDK listener and is rounded before it is shown.
     */
    private void loadImageBitmap(final Activity activity, final ImageView contentDrawableView) {
        imobileSdkAdsNativeAdData.getAdImage(activity, new ImobileSdkAdListener() {
            @Override
            public void onNativeAdImageReciveCompleted(Bitmap image) {
                contentDrawableView.setImageBitmap(getRoundCornerBitmap(activity, image));
            }
        });
    }

    /**
     * Lets the SDK own clicks on this view; the wrapper click listener triggers it through
     * performClick.
     */
    private void setActionView(View actionView) {
        imobileSdkAdsNativeAdData.setClickEvent(actionView);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with only the top corners rounded, and
     * recycles the input, so callers must not use the input bitmap afterwards. Radius comes from a
     * dimension resource.
     */
    public static Bitmap getRoundCornerBitmap(Context context, Bitmap bitmap) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_thumbnail_rounded_corner_radius);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        //draw a rounded rect
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rectF = new RectF(0, 0, w, h);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        //let's put the original bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);

        // Rows from radius down to the bottom are overwritten opaque with SRC, removing the bottom
        // rounding. For example, with radius 12 on a 200x100 image, rows 12 to 99 become fully
        // opaque.
        Rect r = new Rect(0,radius,w,h);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawRect(r, paint);

        // A second SRC_IN pass fills that opaque lower band with the image, so only the top two
        // corners stay rounded.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);

        bitmap.recycle();
        return output;
    }
}
