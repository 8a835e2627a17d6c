/*
 * Receives the outcome of loading the image to crop into a crop wallpaper fragment, and mode picks
 * the success or the failure handler. On success it shows the bitmap in the fragment's crop view
 * and keeps it as the cropped bitmap. It then sets a centered crop frame shaped like the usable
 * screen, applies any rect stored on the chosen image and closes the activity's progress dialog.
 * On failure it closes that dialog, logs the error and shows a message only for TLS handshake
 * errors. Any fragment field it needs that is still unset makes the handler throw.
 */
package app.crop2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.quabevik.aqua.launcher.app.animicon.CropView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import javax.net.ssl.SSLHandshakeException;

import app.function.ValueConsumer;

import app.util3.CommonUtils2;

import kotlin.jvm.internal.Intrinsics;

import logging.ErrorLogger;

import ui.ToastUtils;

public final class CropImageConsumer implements ValueConsumer {
    /**
     * 0 treats the accepted value as a loaded Bitmap; any other value treats it as a Throwable
     * from the load.
     */
    public final int mode;
    /**
     * Fragment whose crop view, chosen image and activity reference are read and whose cropped
     * bitmap is written.
     */
    public final CropWallpaperFragment owner;

    public CropImageConsumer(CropWallpaperFragment cropWallpaperFragment, int mode) {
        this.mode = mode;
        this.owner = cropWallpaperFragment;
    }

    @Override
    public final void accept(Object obj) {
        if (this.mode == 0) {
            CropWallpaperFragment cropWallpaperFragment = this.owner;
            Bitmap bitmap = (Bitmap) obj;
            Intrinsics.checkNotNullParameter(cropWallpaperFragment, "this$0");
            // A null bitmap skips all of the work below, including closing the progress dialog.
            if (bitmap != null) {
                CropView cropView = cropWallpaperFragment.cropView;
                if (cropView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cropView");
                    throw null;
                }
                cropView.setImage(new ScaledBitmapDrawable(bitmap));
                cropWallpaperFragment.croppedBitmap = bitmap;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                DisplayMetrics displayMetrics = cropWallpaperFragment.getResources().getDisplayMetrics();
                // Fit the crop frame to the aspect ratio of the usable screen area
                float widthFraction = 1.0f;
                float heightFraction = 1.0f;
                Context context = cropWallpaperFragment.getContext();
                // Without a context both fractions stay 1, so the frame covers the whole image.
                if (context != null) {
                    int widthPixels = displayMetrics.widthPixels;
                    // Holds the display height minus the status bar height, which is the height
                    // the frame is matched against.
                    int statusBarHeight = displayMetrics.heightPixels - CommonUtils2.getStatusBarHeight(context);
                    if (!(widthPixels == -1 || statusBarHeight == -1)) {
                        float imageRatio = (float) width / height;
                        float screenRatio = (float) widthPixels / statusBarHeight;
                        // The relatively longer side is shrunk: a 1000x1000 image (ratio 1.0) on a
                        // 1080x2320 usable area (ratio about 0.466) takes the else branch, giving
                        // widthFraction 0.466 and heightFraction 1.
                        if (screenRatio > imageRatio) {
                            heightFraction = (imageRatio / screenRatio) * 1.0f;
                        } else {
                            widthFraction = (screenRatio / imageRatio) * 1.0f;
                        }
                    }
                }
                // Centers the frame: for the example, left = (1 - 0.466) / 2 = 0.267 and top = 0,
                // so the rect spans 0.267 to 0.733 across and 0 to 1 down.
                float left = (1.0f - widthFraction) / 2.0f;
                float top = (1.0f - heightFraction) / 2.0f;
                CropView cropView2 = cropWallpaperFragment.cropView;
                if (cropView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cropView");
                    throw null;
                }
                cropView2.setKeepAspect(true);
                cropView2.setCropRect(left, top, widthFraction + left, heightFraction + top);
                ChosenImage chosenImage = cropWallpaperFragment.chosenImage;
                if (chosenImage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("chosenImage");
                    throw null;
                }
                // A rect already stored on the chosen image is applied after the default frame, so
                // it is set last.
                RectF rect = chosenImage.getRect();
                if (rect != null) {
                    CropView cropView3 = cropWallpaperFragment.cropView;
                    if (cropView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cropView");
                        throw null;
                    }
                    cropView3.applyCropRect(rect, 0.0f);
                }
                // The dialog is closed only once the image and frame are in place; an unset
                // activity reference throws instead.
                SingleImageThemeCreatorActivity singleImageThemeCreatorActivity = cropWallpaperFragment.simpleActivity;
                if (singleImageThemeCreatorActivity != null) {
                    singleImageThemeCreatorActivity.dismissProcessDialog();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("simpleActivity");
                    throw null;
                }
            }
        } else {
            CropWallpaperFragment cropWallpaperFragment2 = this.owner;
            Throwable throwable = (Throwable) obj;
            Intrinsics.checkNotNullParameter(cropWallpaperFragment2, "this$0");
            SingleImageThemeCreatorActivity singleImageThemeCreatorActivity2 = cropWallpaperFragment2.simpleActivity;
            if (singleImageThemeCreatorActivity2 != null) {
                singleImageThemeCreatorActivity2.dismissProcessDialog();
                // Every failure is logged after the dialog closes, but only an
                // SSLHandshakeException also gets a toast, shown through the crop view.
                ErrorLogger.log(throwable);
                if (throwable instanceof SSLHandshakeException) {
                    CropView cropView4 = cropWallpaperFragment2.cropView;
                    if (cropView4 != null) {
                        ToastUtils.show(cropView4, R.string.message_error_tls_handshake);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("cropView");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("simpleActivity");
                throw null;
            }
        }
    }
}
