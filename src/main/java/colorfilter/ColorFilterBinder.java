package colorfilter;

import app.colorchooser.FilteringColorChooserItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds a colour palette to a filter: the palette's observer marks the picked colour, then hands it
 * to this binder's callback.
 */
public final class ColorFilterBinder {
    public final Function1<FilteringColorChooserItem, Unit> callback;

    public ColorFilterBinder(Function1<FilteringColorChooserItem, Unit> callback) {
        this.callback = callback;
    }
}
