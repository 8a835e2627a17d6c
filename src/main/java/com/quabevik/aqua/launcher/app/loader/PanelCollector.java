/*
 * Gathers loaded panels into a caller-supplied list: each onLoadItem call casts the item to Panel
 * and appends it, so the list holds the panels in the order the loader delivers them.
 */
package com.quabevik.aqua.launcher.app.loader;

import com.quabevik.aqua.launcher.model.LoaderContext;
import com.quabevik.aqua.launcher.model.LoaderListener;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.List;

public final class PanelCollector implements LoaderListener {
    public final List panels;
    
    @Override public void onLoadItem(LoaderContext context, Object item) {
        List panels = this.panels;
        Panel panel = (Panel) item;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panels, "$panels");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<anonymous parameter 0>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panel, "item");
        panels.add(panel);
    }
    
    /**
     * The list is stored by reference, so every addition lands in the caller's own list.
     */
    public PanelCollector(List panels) {
        this.panels = panels;
    }
}
