package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.weltalin.android.customlog.R;

import contextwrapper.ThemeContextWrapper;

public class ThemeOverlayResolver {

    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    /**
     * Resolves theme overrides from the theme and inflation attributes. The theme and inflation value attribute will
     * override any theme overlay attribute.
     *
     * @param context  The Context to resolve the override from.
     * @param attrs    The set of attributes defined in the XML tag of the View for which we are resolving the
     *                 overrides.
     * @param defStyleAttr The default style attribute of the view for which we are resolving the overrides.
     * @param defStyleRes The default style resource identifier of the View for which we are resolving the overrides.
     * @return The Context instance for which we should create the View associated with the provided attributes.
     */
    public static Context resolveThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reads materialThemeOverlay from the tag, then from defStyleAttr or defStyleRes. The id
        // is 0 when none of them sets it.
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayResourceId = a.getResourceId(0, 0);

        a.recycle();

        // A context that is already wrapped with this same overlay is returned as is. This keeps
        // nested views from stacking identical wrappers.
        boolean isSameTheme =
            (context instanceof ThemeContextWrapper
                && ((ThemeContextWrapper) (context)).themeResId == themeOverlayResourceId);
        if (themeOverlayResourceId != 0 && !isSameTheme) {
            ThemeContextWrapper wrapper = new ThemeContextWrapper(context, themeOverlayResourceId);
            // Only the tag is read here, not the default style. The value is applied with force
            // set to true, so it overrides the overlay.
            TypedArray a2 = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidOverrideResourceId = a2.getResourceId(0, 0);
            int appOverrideResourceId = a2.getResourceId(1, 0);
            // When both are set, android:theme wins over the app theme attribute.
            int themeResourceId = (androidOverrideResourceId != 0) ? androidOverrideResourceId : appOverrideResourceId;

            a2.recycle();

            if (themeResourceId != 0) {
                wrapper.getTheme().applyStyle(themeResourceId, true);
            }

            return wrapper;
        }

        return context;
    }
}
