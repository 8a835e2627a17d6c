/*
 * Builds the crop result URI in a Callable. User or local-icon requests that have a source either
 * return the source URI unchanged or map the on-screen crop rectangle onto the full-size image and
 * ask IconUtils for a crop URI. Any other request writes a PNG file and returns its file URI. That
 * file is either the animated image copied as is, or the bitmap cropped, scaled and rotated. A
 * failure in either branch leaves the result null.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.model.ImageData;

import app.animation.ImageFileUtils;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class CropResultCallable implements Callable {

    public final CropActivity activity;
    public final float rotation;
    public final Rect cropRect;

    public CropResultCallable(CropActivity activity, float rotation, Rect cropRect) {
        this.activity = activity;
        this.rotation = rotation;
        this.cropRect = cropRect;
    }

    @Override
    public final Object call() {
        CropActivity activity = this.activity;
        float rotation = this.rotation;
        Rect cropRect = this.cropRect;

        boolean local_icon_crop_type = "local_icon_crop_type".equals(activity.cropRequest.type);
        boolean user_type = ImageUris.userType.equals(activity.cropRequest.type);
        Uri result = null;

        if ((user_type || local_icon_crop_type) && activity.hasCropSource()) {
            // A user image that is not remote needs no new file, so the source URI string is
            // returned as it is.
            if (!activity.cropView.isSourceRemote() && !local_icon_crop_type) {
                result = Uri.parse(activity.sourceUriString);
            } else {
                // map the crop rectangle from the preview bitmap onto the source image
                Rect mappingRect = new Rect(cropRect);
                ImageData imageData = activity.imageStore.findImageByUri(activity.cropRequest.imageUri.toString());

                int sourceWidth = imageData.getWidth();
                int sourceHeight = imageData.getHeight();
                int previewWidth = activity.bitmap.getWidth();
                int previewHeight = activity.bitmap.getHeight();

                // These are the preview-to-source scale factors, for example a 2000x1500 source
                // shown as a 400x300 preview gives 5 on each axis.
                float x = (float)sourceWidth / (float)previewWidth;
                float y = (float)sourceHeight / (float)previewHeight;

                // A quarter or three-quarter turn swaps the axes, so the factors swap too: 90
                // gives 1 and 270 gives 3, while 180 gives 2 and keeps them.
                int rotate = (int)(rotation / 90f) % 4;
                if (rotate == 1 || rotate == 3) {
                    float temp = x;
                    x = y;
                    y = temp;
                }

                // Adding 0.5 rounds non-negative values to the nearest pixel, for example 11 * 2.5
                // = 27.5 becomes 28.
                int left = (int)(mappingRect.left * x + 0.5f);
                int top = (int)(mappingRect.top * y + 0.5f);
                int width = (int)(mappingRect.width() * x + 0.5f);
                int height = (int)(mappingRect.height() * y + 0.5f);

                // If building the URI throws, result stays null.
                try {
                    result = IconUtils.buildCropUri(activity.cropRequest.imageUri, left, top, width, height, rotation);
                } catch (Exception e) {

                }
            }
        } else {
            Matrix matrix = new Matrix();
            // The bitmap is shrunk only when the crop exceeds the requested size, using the
            // smaller ratio to keep its shape. For example a 400x200 crop for a 100x100 request
            // gives ratios 0.25 and 0.5, so it is scaled by 0.25 to 100x50.
            if (cropRect.width() > activity.cropRequest.width
                || cropRect.height() > activity.cropRequest.height) {

                float widthRatio = (float) activity.cropRequest.width / cropRect.width();
                float heightRatio = (float) activity.cropRequest.height / cropRect.height();
                float sampleSize = Math.min(widthRatio, heightRatio);
                matrix.setScale(sampleSize, sampleSize);
            }
            if (rotation != 0.0f)
                matrix.preRotate(rotation);


            File outputFile;
            if (activity.cropRequest.outputPath == null) { //save in temp cache
                // A new random name is drawn until one does not yet exist in the cache directory.
                do {
                    File tempFile = new File(activity.getCacheDir(), UUID.randomUUID().toString());
                    if (!tempFile.exists()) {
                        outputFile = tempFile;
                        break;
                    }
                } while (true);
            } else {
                outputFile = new File(activity.cropRequest.outputPath);
            }
            try {

                // An animated image is copied as it is, so the crop rectangle, scale and rotation
                // do not apply to it.
                if ((activity.animatedImage != null)) {
                    ImageFileUtils.copyPngImage(activity.animatedImage, outputFile);
                    result = Uri.fromFile(outputFile);
                } else {
                    FileOutputStream out = new FileOutputStream(outputFile);
                    try {
                        Bitmap maxSizeImage = Bitmap.createBitmap(activity.bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), matrix, true);
                        maxSizeImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        // The finally block closes the stream even when cropping or compressing
                        // throws.
                        out.close();
                    }
                    result = Uri.fromFile(outputFile);
                }
            } catch (Exception e) {
                LauncherApplication.getInstance2();
            }
        }

        return result;
    }
}
