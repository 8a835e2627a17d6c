/*
 * Tree-traversal callback that adds each visited item that is an XWidget to the collection given
 * at construction; all other items are skipped.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XWidget;
import com.quabevik.aqua.homepackbuzz.client.legacy.XItemTreeUtils;

import java.util.Collection;

public final class WidgetCollector implements XItemTreeUtils.OnTraverseListener {
	public final Collection collected;

	@Override
	public final void onTravel(XItemTreeUtils.TraverseContext context, XItem item) {
		Collection target = this.collected;
		if (item instanceof XWidget) {
			target.add((XWidget) item);
		}
	}

	public WidgetCollector(Collection collection) {
		this.collected = collection;
	}
}
