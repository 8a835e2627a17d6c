/*
 * Reads any image stream into a plain Bitmap and writes bitmaps as PNG; BitmapHolder is not a
 * Bitmap, so held bitmaps never pass this converter's type check.
 */
package app.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import wk.HttpOutputMessage;
import wk.MediaType;

import xk.ConverterInput;
import xk.InputStreamInputMessage;

import zk.AbstractHttpMessageConverter;

public class PngBitmapConverter extends AbstractHttpMessageConverter<Bitmap> {
	
	public PngBitmapConverter() {
		super(MediaType.G, new MediaType("image", "*"), MediaType.C, MediaType.d);
	}

	@Override
	public boolean m(Class<?> clazz) {
		return Bitmap.class.isAssignableFrom(clazz);
	}

	@Override
	public Bitmap l(Class<? extends Bitmap> cls, ConverterInput input) {
		InputStream in = ((InputStreamInputMessage) input).getBody();
		return BitmapFactory.decodeStream(in);
	}

	@Override
	public void n(Bitmap bitmap, HttpOutputMessage output) {
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output.b());
	}
}
