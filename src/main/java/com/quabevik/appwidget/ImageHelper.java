/*
 * Starts pick, crop and color-picker screens through a WidgetPicker, and decodes and scales
 * bitmaps. pickImage chains into startImageCrop. The picked URI becomes the cropper's data, and
 * one CropCallback both sets the output limits and gets the outcome through PickedImageHandler.
 * pickColor sends the current color and opacity and returns the picked pair through ColorCallback.
 * The bitmap helpers take all their inputs as arguments.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;

import com.quabevik.appwidget.colorpicker.ColorPickerActivity;
import com.quabevik.appwidget.imagecropper.ImageCropperActivity;
import com.quabevik.common.util.TimberLog;

public class ImageHelper {
	public interface ColorCallback {
		void onColorPicked(int color, int opacity);
	}

	/**
	 * getMaxWidth and getMaxHeight are read once, when startImageCrop builds the intent;
	 * pickImage's onResult calls onCancel.
	 */
	public interface CropCallback {
		int getMaxWidth();
		int getMaxHeight();
		void onCropped(Bitmap bitmap);
		void onCancel();
	}

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Starts ImageCropperActivity with request code 237 and the callback's size limits;
	 * setPosition travels as the uniform extra and isOverlayLargeBitmap as squre.
	 */
	public static void startImageCrop(final Context context, final WidgetPicker widgetPicker, Uri src, final
	CropCallback callback, boolean setPosition, boolean isOverlayLargeBitmap) {
		Intent browserGalleryImageCropper = new Intent(context, ImageCropperActivity.class);

		browserGalleryImageCropper.setData(src);
		browserGalleryImageCropper.putExtra("output_max_width", callback.getMaxWidth());
		browserGalleryImageCropper.putExtra("output_max_height", callback.getMaxHeight());
		browserGalleryImageCropper.putExtra("uniform", setPosition);

		browserGalleryImageCropper.putExtra("squre", isOverlayLargeBitmap);

		widgetPicker.startWidgetPicker(browserGalleryImageCropper, 237, new
				PickedImageHandler(context, callback));

	}

	/**
	 * Fits src inside maxWidth by maxHeight, keeping its aspect ratio and never enlarging it, then
	 * rotates it. Example: 1000x500 with limits 400x400 gives min(0.4, 0.8) = 0.4, so 400x200.
	 * Returns null on IllegalArgumentException or OutOfMemoryError.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int rotate, int maxWidth, int maxHeight) {
		int w = src.getWidth();
		int h = src.getHeight();
		float ratio = Math.min((float)((double)maxWidth / w), (float)((double)maxHeight / h));
		if(ratio > 1)
			ratio = 1.0f;

		Bitmap result = null;
		try {
			Matrix mx = new Matrix();
			mx.postScale(ratio, ratio);
			if(rotate != 0)
				mx.postRotate(rotate);
			result = Bitmap.createBitmap(src, 0, 0, w, h, mx, true);
		} catch(IllegalArgumentException e) {
			TimberLog.w("c0", e);
		} catch(OutOfMemoryError e) {
			TimberLog.w("c0", e);
		}

		return result;
	}

	public static Bitmap decodeSampledResource(View view, int resId, int samplingRate) {
		Resources res = view.getContext().getResources();
		Rect viewPort = new Rect();
		view.getDrawingRect(viewPort);

		BitmapFactory.Options options = new BitmapFactory.Options();

		// A bounds-only decode fills outWidth and outHeight before the real decode; a samplingRate
		// above 1 is used as given.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		if(samplingRate > 1) {
			options.inSampleSize = samplingRate;
		} else {
			int reqWidth = viewPort.width();
			int reqHeight = viewPort.height();

			int halfHeight = options.outHeight;
			int halfWidth = options.outWidth;
			int inSampleSize = 1;
			// Example: 2000 wide by 1000 high in a 400x300 view halves to 1000 by 500; 1000>400
			// and 500>300 give 2, then 250 fails, so 2. With an unmeasured 0x0 view the loop runs
			// until a side divides to 0: 512 here.
			if (halfHeight > reqHeight || halfWidth > reqWidth) {

				halfHeight /= 2;
				halfWidth /= 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while (halfHeight / inSampleSize > reqHeight
						&& halfWidth / inSampleSize > reqWidth) {
					inSampleSize *= 2;
				}
			}

			options.inSampleSize = inSampleSize;
		}

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeResourceUnscaled(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the file's pixel size and skips density scaling.
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static void pickImage(final Context context, final WidgetPicker picker, final CropCallback callback) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

		// Request code 235; onRequestResult crops the returned data URI with both flags false.
		picker.startWidgetPicker(intent, 235, new WidgetResultListener() {

			@Override
			public void onRequestResult(int requestCode, int resultCode, Intent intent) {
				Uri data = intent.getData();
				ImageHelper.startImageCrop(context, picker, data, callback, false, false);
			}

			@Override
			public void onResult(int resultCode, Intent intent) {
				callback.onCancel();
			}
		});
	}

	public static void pickColor(final Context context, final WidgetPicker picker, int color, int opacity, int type, final ColorCallback callback) {
		Intent intent = new Intent(context, ColorPickerActivity.class);
		intent.putExtra("color", color);
		intent.putExtra("opacity", opacity);
		// Only type 1 turns on inputText.
		intent.putExtra("inputText", (type == 1));
		picker.startWidgetPicker(intent, 234, new WidgetResultListener() {
			@Override
			public void onRequestResult(int requestCode, int resultCode, Intent data) {
				Bundle bundle = data.getExtras();
				// Without extras no callback is made, and onResult is empty.
				if (bundle != null) {
					int color = bundle.getInt("color");
					int opacity = bundle.getInt("opacity");
					callback.onColorPicked(color, opacity);
				}
			}

			@Override
			public void onResult(int resultCode, Intent intent) {
			}
		});

	}

}
