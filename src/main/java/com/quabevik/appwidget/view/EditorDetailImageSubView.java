/*
 * Editor panel for replacing the picture of the focused image object with a cropped bitmap from
 * the host. bindWidgetData and setExternalRequestCallback have to supply the widget data, the
 * drawing view and the host before requestImage runs, because the crop callback and the dispatch
 * read those fields. On a crop result the focused ImageData takes the bitmap, is resized to fit
 * its old bounds, and the widget view is redrawn.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.click.ButtonClickListener;
import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailImageSubView extends RelativeLayout implements FocusableWidgetView, ExternalRequestHost.ExternalRequestAware {
    public static final int DEFAULT_VALUE = 0;
    public WidgetData widgetData;
    public TimeTickImageView widgetView;
    public ExternalRequestHost externalRequestCallback;
    public View selectImageButton;
    public View takePhotoButton;
    /**
     * requestImage compares this by identity to choose the host call. Nothing in this class
     * assigns it, so once the buttons are inflated and it is still null, the addCallback branch is
     * taken.
     */
    public View selectedButton;

    public EditorDetailImageSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a crop callback limited to 1080 by 720 and asks the host for an image: picked from
     * the gallery when the last selected button is selectImageButton, taken as a photo otherwise.
     */
    public final void requestImage() {
        ImageHelper.CropCallback callback = new ImageHelper.CropCallback() {
            @Override
            public int getMaxWidth() {
                return 1080;
            }

            @Override
            public int getMaxHeight() {
                return 720;
            }

            @Override
            public void onCropped(Bitmap bitmap) {
                // The bitmap is used only when the focus is an ImageData at the moment the crop
                // finishes; any other focus, including null, drops it.
                AbsObjectData focusData = widgetData.getFocusData();
                if (focusData instanceof ImageData) {
                    ImageData imageData = (ImageData) focusData;
                    imageData.setUseDefaultImage(false);
                    imageData.setBitmap(bitmap);

                    // Fit the new bitmap into the current bounds, keeping its aspect ratio
                    float scale = Math.min(imageData.getWidth() / (float) bitmap.getWidth(), imageData.getHeight() / (float) bitmap.getHeight());

                    // Example: bounds of 200x100 and a 1080x720 bitmap give scale min(0.185,
                    // 0.139) = 0.139, so the object becomes 150x100 and the height sets the limit.
                    imageData.setWidth(bitmap.getWidth() * scale);
                    imageData.setHeight(bitmap.getHeight() * scale);
                    // Redraws the widget preview so the new bitmap and size show at once.
                    widgetView.invalidate();
                }
            }

            @Override
            public void onCancel() {
            }
        };
        if (selectedButton == selectImageButton) {
            externalRequestCallback.requestImage(callback);
        } else {
            externalRequestCallback.addCallback(callback);
        }
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widget) {
        this.widgetData = widgetData;
        this.widgetView = widget;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        OnClickListener buttonClickListener = new ButtonClickListener(this, 3);

        selectImageButton = findViewById(R.id.btnSelectImage);
        selectImageButton.setOnClickListener(buttonClickListener);

        takePhotoButton = findViewById(R.id.btnTakePhoto);
        takePhotoButton.setOnClickListener(buttonClickListener);
        // The photo button is hidden right after inflation, so only the select-image button can be
        // pressed.
        takePhotoButton.setVisibility(View.GONE);
    }

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void setExternalRequestCallback(ExternalRequestHost externalRequestCallback) {
        this.externalRequestCallback = externalRequestCallback;
    }
}
