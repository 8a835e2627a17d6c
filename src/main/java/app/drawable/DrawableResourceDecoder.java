/*
 * Decodes an already loaded Drawable source by wrapping it in a SimpleDrawableResource, ignoring
 * the requested width, height and options.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.option.Options;
import app.option.ResourceDecoder;
import com.bumptech.glide.load.engine.r_2;

/**
 * Simple ResourceDecoder wrapping Drawable object.
 */
public class DrawableResourceDecoder implements ResourceDecoder {

	@Override
	public boolean handles(Object source, Options options) {
		Drawable drawable = (Drawable) source;
		return true;
	}

	@Override
	public r_2 decode(Object source, int width, int height, Options options) {
		Drawable drawable = (Drawable) source;
		// A null source yields null rather than a resource, since the wrapper's constructor
		// rejects null.
		return drawable != null ? new SimpleDrawableResource(drawable) : null;
	}

}
