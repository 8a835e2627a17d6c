package app.codec;

import android.graphics.Bitmap;

/**
 * Bitmaps wrapped in this type go through JpegBitmapConverter or JpegBitmapHttpMessageConverter rather than
 * the PNG converter.
 */
public class BitmapHolder {
	public BitmapHolder() {
		
	}
	
	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * The JPEG quality the converters write this bitmap at (JpegBitmapConverter's 70).
	 */
	public int getQuality() {
		return 70;
	}
}
