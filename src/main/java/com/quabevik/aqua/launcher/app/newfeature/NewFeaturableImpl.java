/*
 * Turns one server-supplied UpdateCardData into a new-feature card whose dismissed state lives in
 * a per-card preference flag. resolveNewFeature sets the flag and willShowFeature returns its
 * negation, so a card shows until it is closed or its action is tapped. onSetupViews inflates a
 * fresh row and picks a color resource set. It starts a background image load when a URL is
 * present and wires the close and action clicks. The text getters pass straight through to the
 * card data.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateCardData;
import com.quabevik.aqua.launcher.app.service.UrlBitmapLoader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFeaturableImpl implements NewFeaturable {

    private final UpdateCardData updateCardData;
    /**
     * Per-card flag; NewFeatureControllerImpl creates it with the key "is_resolve_" plus the card
     * id and a default of false.
     */
    private final NewFeatureControllerImpl.NewFeaturePrefs boolKey;

    NewFeaturableImpl(UpdateCardData updateCardData, NewFeatureControllerImpl.NewFeaturePrefs boolKey) {
        this.updateCardData = updateCardData;
        this.boolKey = boolKey;
    }

    @Override
    public void resolveNewFeature(Context context) {
        boolKey.setValue(context, true);
    }

    @Override
    public boolean willShowFeature(Context context) {
        return !boolKey.getValue(context);
    }

    @Override
    public boolean isNewFeature(Context context) {
        // Always true, so the new mark below is never hidden for these cards.
        return true;
    }

    @Override
    public String getDescription() {
        return updateCardData.getDescription();
    }

    @Override
    public String getTitle() {
        return updateCardData.getTitle();
    }

    @Override
    public String getButtonString() {
        return updateCardData.getButton();
    }

    @Override
    public String getAction() {
        return updateCardData.getAction();
    }

    @Override
    public String getImgUrl() {
        return updateCardData.getImgUrl();
    }

    @Override
    public String getColor() {
        return updateCardData.getColor();
    }

    @Override
    public View onSetupViews(final Context context, final Map<String, UpdateCardResource> colors, final View.OnClickListener actionClickListener, int position, View view, ViewGroup viewGroup) {
        final View mainView = LayoutInflater.from(context).inflate(R.layout.new_feature_effect_view, null, false);
        View topView = mainView.findViewById(R.id.top_view);
        View middleView = mainView.findViewById(R.id.middle_view);
        View bottomView = mainView.findViewById(R.id.action);
        View divider = mainView.findViewById(R.id.divider);
        ImageView contentDrawableView = (ImageView) mainView.findViewById(R.id.contents);
        TextView goToFuction = (TextView) mainView.findViewById(R.id.go_to_function);
        TextView featureTitle = (TextView) mainView.findViewById(R.id.title);
        TextView featureDescription = (TextView) mainView.findViewById(R.id.description);
        featureTitle.setText(getTitle());
        featureDescription.setText(getDescription());
        goToFuction.setText(getButtonString());

        String color = getColor();
        UpdateCardResource cardResource = colors.get(color);
        // An unknown or null color falls back to an entry chosen by position modulo the map size.
        // For example, 3 entries and position 4 give index 1. Order follows the map's values(),
        // and an empty map makes the modulo throw ArithmeticException.
        if (cardResource == null) {
            List<UpdateCardResource> colorList = new ArrayList<UpdateCardResource>(colors.values());
            int size = colorList.size();
            int index = position % size;
            cardResource = colorList.get(index);
        }

        topView.setBackgroundResource(cardResource.getTopViewResId());
        middleView.setBackgroundResource(cardResource.getMiddleViewResId());
        bottomView.setBackgroundResource(cardResource.getBottomViewResId());
        divider.setBackgroundResource(cardResource.getDividerResId());
        Drawable drawable = context.getResources().getDrawable(cardResource.getButtonResId());
        goToFuction.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        String url = getImgUrl();
        // Null or empty URLs load nothing and leave the image view as inflated. Otherwise the
        // download runs on the network executor.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader loader = new ImageLoader(context, contentDrawableView, url);
            loader.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
        }


        View close = mainView.findViewById(R.id.close);
        // Removes the card from its current parent and persists it as resolved, so it is not
        // offered again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup vg = (ViewGroup) mainView.getParent();
                vg.removeView(mainView);
                resolveNewFeature(context);
            }
        });

        // Same view as bottomView. The tag lets actionClickListener find this card from the
        // clicked view.
        View action = mainView.findViewById(R.id.action);
        action.setTag(this);
        // The first tap resolves the card, then replaces this listener with actionClickListener
        // and re-fires the click so the outer listener handles it. Later taps go straight to
        // actionClickListener without resolving again.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveNewFeature(context);

                v.setOnClickListener(actionClickListener);
                v.performClick();
            }
        });

        if (!isNewFeature(context)) {
            View newMark = mainView.findViewById(R.id.new_mark);
            newMark.setVisibility(View.INVISIBLE);
        }
        return mainView;
    }

    /**
     * Downloads the card image off the main thread and fades it in. It holds the context and the
     * ImageView until it finishes.
     */
    private class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private String url;
        private ImageView imageView;

        ImageLoader(final Context context, ImageView imageView, String url) {
            this.context = context;
            this.url = url;
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Target width is 40% of the screen width; for example, a 1080-pixel-wide display
            // gives 432.0.
            double desiredWidth = context.getResources().getDisplayMetrics().widthPixels * 0.4;
            UrlBitmapLoader loader;
            Bitmap bitmap = null;
            // Any failure, including Errors such as out of memory, is printed and turns into a
            // null bitmap.
            try {
                loader = new UrlBitmapLoader(url, context, desiredWidth);
                bitmap = loader.getBitmap();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs even when the bitmap is null, which clears the image. The view then fades from
            // fully transparent to opaque.
            imageView.setImageBitmap(bitmap);
            imageView.setAlpha(0f);
            imageView.animate().alpha(1.0f).start();
        }
    }
}
