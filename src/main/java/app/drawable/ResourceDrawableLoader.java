/*
 * Loads a drawable by resource id, trying the compat loader first, optionally under a given theme,
 * and falling back to the plain Resources lookup with that theme or the context's own.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import resourcecache.ResourceValues;
import resources.CompatResources;
import themes.ThemedContext;

public final class ResourceDrawableLoader {
    /**
     * Cleared for the whole process after the first NoClassDefFoundError, so later calls skip the
     * compat path; volatile so other threads see the change.
     */
    public static volatile boolean useNativeLoader = true;

    public static Drawable loadDrawable(Context safeContext, Context ctx, final int resid, Resources.Theme theme) {
        
        try {
            if (useNativeLoader) {
                Context ctxToUse = theme != null ? new ThemedContext(ctx, theme) : ctx;
                return CompatResources.getDrawable(ctxToUse, resid);
            }
        } catch (NoClassDefFoundError error) {
            useNativeLoader = false;
        } catch (IllegalStateException ex) {
            // Only contexts of another package fall back to the compat lookup.
            if (safeContext.getPackageName().equals(ctx.getPackageName())) {
                throw ex;
            }
            return ContextCompat.getDrawable(ctx, resid);
        } catch (Resources.NotFoundException ex) {
            // Fall through.
        }
        // Reached after a not-found error, right after the flag is cleared, or whenever the flag
        // was already off.
        Resources.Theme drawableTheme = theme != null ? theme : ctx.getTheme();
        Resources resources = ctx.getResources();
        // Touches the shared value cache so that it is initialized.
        ThreadLocal<TypedValue> typedValues = ResourceValues.typedValues;
        return resources.getDrawable(resid, drawableTheme);
    }

}
