package app.codec;

import android.graphics.Bitmap;

/**
 * Bitmaps wrapped in this type go through JpegBitmapConverter rather than the PNG converter.
 */
public class BitmapHolder {
	public BitmapHolder() {
		
	}
	
	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap bitmap;
}
