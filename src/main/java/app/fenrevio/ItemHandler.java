/*
 * Abstract two-way mapping between a launcher item S and an XML item T: createItem builds S from
 * T, and toXml builds T from S.
 */
package app.fenrevio;

import android.content.Context;

import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.launcher.model.AbsItem;

import app.fenrevio.resource.ImageLoader;
import app.fenrevio.resource.UriSource;

public abstract class ItemHandler<S extends AbsItem, T extends XItem> {
    public abstract S createItem(Context context, T t, ImageLoader imageLoader);
    public abstract T toXml(UriSource uriSource, S s);
}
