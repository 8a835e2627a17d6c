/*
 * Static helpers for widget editing: bitmap decoding with power-of-two subsampling, scaling and
 * rotating to a size cap, and flows that launch a color picker, the system image picker, the
 * camera and an in-app cropper through ActivityResultTemplate. Results come back through listener
 * interfaces. Album-and-crop and camera-and-crop both end in requestCropBitmap, whose callback
 * loads the cropped image and hands it to the ChoicePhotoListener. The camera flow wraps that
 * listener so its temporary capture file is deleted afterwards. A listener's getMaxWidth and
 * getMaxHeight supply the limits used for decoding or passed to the cropper.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.quabevik.appwidget.colorpicker.ColorPickerActivity;
import com.quabevik.appwidget.imagecropper.ImageCropperActivity;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;

import java.io.File;
import java.util.Locale;

public class ResourceUtil {
	private static final boolean DEBUG = false;
	private static final String TAG = ResourceUtil.class.getSimpleName();
	/**
	 * Edge length in pixels of the square bitmap that drawableToIcon renders into.
	 */
	private static final int ICON_SIZE = 256;

	/**
	 * Request codes handed to startActivityForResultTemplate, one per kind of launched activity;
	 * both album flows share the same code.
	 */
	private static final int REQUEST_CODE_COLOR_PICKER = 234;
	private static final int REQUEST_CODE_CHOOSE_PHOTO_FROM_ALBUM = 235;
	private static final int REQUEST_CODE_TAKE_PHOTO = 236;
	private static final int REQUEST_CODE_CROP_IMAGE = 237;
	
	/**
	 * With inScaled off, the bitmap keeps the image's stored pixel size instead of being scaled
	 * for screen density; the result is whatever BitmapFactory returns.
	 */
	public static Bitmap getNoScaledBitmap(Context context, int resourceId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
		return b;
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions into options, the second decodes
	 * at a subsampling factor. That factor is the caller's sampleSize when it exceeds 1, or else
	 * one computed against the view's current drawing rectangle.
	 */
	public static Bitmap decodeSampledBitmapFromResource(View v, int resourceId, int sampleSize) {
		final Resources res =  v.getContext().getResources();
		final Rect drawingRect = new Rect();
		v.getDrawingRect(drawingRect);
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, options);
		
		// Calculate inSampleSize
		if (sampleSize > 1) {
			options.inSampleSize = sampleSize;
		} else {
			options.inSampleSize = calculateInSampleSize(options, drawingRect.width(), drawingRect.height());
		}
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resourceId, options);
	}

	/**
	 * Returns 1 when the image already fits; otherwise it doubles the factor while both halved
	 * dimensions divided by it stay above the request. Example: raw 2000x1000, requested 400x200,
	 * halves 1000x500. Factor 1 passes, 2 passes (500>400, 250>200), and 4 fails (250 is not above
	 * 400), so the result is 4 and a 500x250 decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		
		return inSampleSize;
	}

	public static interface ColorPickerListener {
		public void onUpdate(int color, int opacity);
		public void onCancel();
	}
	
	/**
	 * Opens ColorPickerActivity with the color, the opacity converted to alpha, and an input-text
	 * flag set only when action is 1. On success, the returned alpha is converted back to opacity
	 * before onUpdate; a result without extras produces no call.
	 */
	public static void requestColorPicker(Context context, ActivityResultTemplate art, int color, int opacity, int action, final ColorPickerListener listener) {
		Intent intent = new Intent(context, ColorPickerActivity.class);
		intent.putExtra("color", color);
		intent.putExtra("alpha", WidgetUtil.opacityToAlpha(opacity));
		intent.putExtra("inputText", action == 1);
		art.startActivityForResultTemplate(intent, REQUEST_CODE_COLOR_PICKER, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int color = extras.getInt("color");
					int opacity = WidgetUtil.alphaToOpacity(extras.getInt("alpha"));
					listener.onUpdate(color, opacity);
				}
			}
			
			@Override
			public void onResultCancelled(int requestCode, Intent data) {
			}
		});
	}
	
	public static interface ChoicePhotoListener {
		public int getMaxWidth();
		public int getMaxHeight();
		public void onChoicePhoto(Bitmap bitmap);
		public void onCancel();
	}
	
	/**
	 * Lets the user pick an image and reads its file path, orientation and stored size through the
	 * content resolver. It decodes the image subsampled toward the listener's maximum size, then
	 * resizes or rotates it when it is still too large or its orientation is nonzero.
	 */
	public static void requestChoicePhotoFromAlbum(final Context context, ActivityResultTemplate art, final ChoicePhotoListener listener) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
		photoPickerIntent.setType("vnd.android.cursor.dir/image");
		art.startActivityForResultTemplate(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO_FROM_ALBUM, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};  
				Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null); 
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String filePath;
						int orientation;
						int width;
						int height;
						try {
							filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
							width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
							height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
						} finally {
							cursor.close();
						}
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = true;
						// Subsampling only shrinks by a power of two, so the decoded bitmap can
						// still exceed the limits checked next.
						options.inSampleSize = getBitmapInSampleSize(width, height, listener.getMaxWidth(), listener.getMaxHeight());
						Bitmap inputBitmap = BitmapFactory.decodeFile(filePath, options);
						
						if (inputBitmap != null) {
							if ((inputBitmap.getWidth() > listener.getMaxWidth() || inputBitmap.getHeight() > listener.getMaxHeight()) || (orientation != 0)) {
								Bitmap b = createScaledOrRotatedBitmap(inputBitmap, orientation, listener.getMaxWidth(), listener.getMaxHeight());
								// The decoded bitmap is recycled only when a distinct replacement
								// exists; on a null or identical result the original is delivered.
								if (b != null && b != inputBitmap) {
									inputBitmap.recycle();
									inputBitmap = b;
								}
							}
							
							listener.onChoicePhoto(inputBitmap);
						}
					} else {
						cursor.close();
					}
				}
			}
			
			@Override
			public void onResultCancelled(int requestCode, Intent data) {
				listener.onCancel();
			}
		});
	}
	
	/**
	 * Same picker, but the chosen URI goes straight to the cropper along with the listener's size
	 * limits, and only the cropped bitmap reaches the listener.
	 */
	public static void requestChoicePhotoFromAlbumAndCrop(final Context context, ActivityResultTemplate art, final ChoicePhotoListener listener) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
		photoPickerIntent.setType("vnd.android.cursor.dir/image");
		art.startActivityForResultTemplate(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO_FROM_ALBUM, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				Uri imageUri = data.getData();
				requestCropBitmap(context, art, imageUri, listener, false, false);
			}
			
			@Override
			public void onResultCancelled(int requestCode, Intent data) {
				listener.onCancel();
			}
		});
	}
	
    /**
     * Has the camera write to a temporary JPEG in external storage, named from the current time in
     * milliseconds, then sends that file to the cropper. The wrapping listener forwards each
     * result or cancellation first and then deletes the temporary file. The file is also deleted
     * when the camera itself is cancelled.
     */
    public static void requestTakePhotoFromCameraAndCrop(final Context context, ActivityResultTemplate art, final ChoicePhotoListener listener) {
    	Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    	final String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    	final Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    	cameraIntent.putExtra("return-data", true);
    	art.startActivityForResultTemplate(cameraIntent, REQUEST_CODE_TAKE_PHOTO, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				requestCropBitmap(context, art, imageUri, new ChoicePhotoListener() {
					@Override
					public int getMaxWidth() { return listener.getMaxWidth(); }
					@Override
					public int getMaxHeight() { return listener.getMaxHeight(); }
					@Override
					public void onChoicePhoto(Bitmap bitmap) {
						listener.onChoicePhoto(bitmap);
						deleteTempFile();
					}
					@Override
					public void onCancel() {
						listener.onCancel();
						deleteTempFile();
					}
				}, false, false);
			}
			
			@Override
			public void onResultCancelled(int requestCode, Intent data) {
				listener.onCancel();
				deleteTempFile();
			}
			
			public void deleteTempFile() {
				File f = new File(imageUri.getPath());
				if (f.exists()) {
					f.delete();
				}
			}
		});
    }
    
	/**
	 * Starts ImageCropperActivity on the URI with the output limits and shape flags. On success it
	 * loads the bitmap at the returned URI, deletes the file at that URI's path, then passes the
	 * bitmap on. Any Throwable along the way, including running out of memory, becomes onCancel.
	 */
	private static void requestCropBitmap(final Context context, ActivityResultTemplate art, Uri imageUri, final ChoicePhotoListener listener, boolean isUniform, boolean isSquare) {
		Intent intent = new Intent(context, ImageCropperActivity.class);
		intent.setData(imageUri);
		intent.putExtra("output_max_width", listener.getMaxWidth());
		intent.putExtra("output_max_height", listener.getMaxHeight());
		intent.putExtra("uniform", isUniform);
		intent.putExtra("squre", isSquare);
		art.startActivityForResultTemplate(intent, REQUEST_CODE_CROP_IMAGE, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				try {
					Uri output = data.getData();
					if (output != null) {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), output);
						deleteTempFile(output);
						if (bitmap != null) {
							listener.onChoicePhoto(bitmap);
						}
					}
				} catch (Throwable e) {
					listener.onCancel();
				}
			}
			
			@Override
			public void onResultCancelled(int requestCode, Intent data) {
				listener.onCancel();
			}
			
			public void deleteTempFile(Uri uri) {
				File f = new File(uri.getPath());
				if (f.exists()) {
					f.delete();
				}
			}
		});
	}
	
	/**
	 * Scales by the smaller fit ratio, capped at 1 so images shrink but never grow, then rotates
	 * by orientation degrees. Example: 2000x1000 with limits 500x500 gives ratios 0.25 and 0.5, so
	 * the scale is 0.25 and the result is 500x250. It returns null when bitmap creation throws an
	 * invalid-argument error or runs out of memory.
	 */
	public static Bitmap createScaledOrRotatedBitmap(Bitmap b, int orientation, int maxWidth, int maxHeight) {
		int orgWidth = b.getWidth();
		int orgHeight = b.getHeight();
		
		float wF = (float) (maxWidth / (double) orgWidth);
		float hF = (float) (maxHeight / (double) orgHeight);
		float scale = Math.min(wF, hF);
		if (scale > 1) {
			scale = 1;
		}
		
		Bitmap result = null;
		try {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			if (orientation != 0) {
				m.postRotate(orientation);
			}
			result = Bitmap.createBitmap(b, 0, 0, orgWidth, orgHeight, m, true);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, e);
		}
		
		return result;
	}
	
	/**
	 * Takes the smaller of the integer width and height ratios. For ratios above 1, the loop
	 * doubles to the first power of two at or above that ratio and then halves it. Example:
	 * 4000x3000 into 1000x1000 gives ratios 4 and 3, so scale is 3, the loop runs 1, 2, 4, and the
	 * result is 2. A ratio of 0 or 1 is returned unchanged.
	 */
	private static int getBitmapInSampleSize(int bitmapWidth, int bitmapHeight, int maxWidth, int maxHeight) {
		if (maxWidth == 0 || maxHeight == 0) {
			return -2;
		}
		
		int widthSampleSize = bitmapWidth / maxWidth;
		int heightSampleSize = bitmapHeight / maxHeight;
		int scale = Math.min(widthSampleSize, heightSampleSize);
		
		int newSampleSize;
		if (scale > 1) {
			// Largest power of two below the scale
			newSampleSize = 1;
			while (scale > newSampleSize) {
				newSampleSize += newSampleSize;
			}
			newSampleSize -= newSampleSize / 2;
		} else {
			newSampleSize = scale;
		}
		
		return newSampleSize;
	}
	
	/**
	 * Returns this package's versionCode, or 0 when the package manager can't find it.
	 */
	public static int getVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		return 0;
	}
	
	/**
	 * Renders the drawable into a fresh 256x256 ARGB bitmap with its bounds set to the whole
	 * square; a null drawable yields null.
	 */
	public static Bitmap drawableToIcon(Drawable bitmapDrawable) {
		if (bitmapDrawable == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		bitmapDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		bitmapDrawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Treats curData's current size as a bounding box and replaces it with the bitmap's size
	 * scaled to fit while keeping the aspect ratio, which can enlarge as well as shrink. Example:
	 * a 400x200 bitmap in a 100x100 box gives min(0.25, 0.5) = 0.25 and a new size of 100x50.
	 */
	public static void changeAndresizeImageData(Bitmap bitmap, ImageData curData) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float widthMax = curData.getWidth();
		float heightMax = curData.getHeight();
				
		float ration = Math.min(widthMax/width, heightMax/height);
		curData.setWidth(width * ration);
		curData.setHeight(height * ration);
	}

	public static interface HotspotPickerListener {
		void onUpdate(int method, Intent data, String groupId, Bitmap thumb);
		void onCancel();
	}

	public static Locale getCurrentLocale(Context c) {
		return c.getResources().getConfiguration().locale;
	}
}
