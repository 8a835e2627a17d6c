/*
 * Maps a Resource to another of the same type for a width and height, and is also an
 * ArcStyleChangeListener.
 */
package app.option;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation2<T> extends ArcStyleChangeListener {
    Resource<T> transform(Context context, Resource<T> resource, int width, int height);
}
