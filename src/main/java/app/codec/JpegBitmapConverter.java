/*
 * Reads any image stream into a BitmapHolder and writes the held bitmap as JPEG, so callers get
 * JPEG output by wrapping a bitmap in BitmapHolder.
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

public class JpegBitmapConverter extends AbstractHttpMessageConverter<BitmapHolder> {
	
	public JpegBitmapConverter() {
		super(MediaType.F, new MediaType("image", "*"), MediaType.C, MediaType.d);
	}

	@Override
	public boolean m(Class<?> clazz) {
		return BitmapHolder.class.isAssignableFrom(clazz);
	}

	@Override
	public BitmapHolder l(Class<? extends BitmapHolder> cls, ConverterInput input) {
		InputStream in = ((InputStreamInputMessage) input).getBody();
		// decodeStream returns null for data it cannot decode, which yields a holder whose bitmap
		// is null.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		return new BitmapHolder(bitmap);
	}

	@Override
	public void n(BitmapHolder bitmapHolder, HttpOutputMessage output) {
		bitmapHolder.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output.b());
	}
}
