/*
 * A window-insets listener that returns the insets unchanged and consumes nothing; the one shared
 * INSTANCE can serve many views.
 */
package app.display;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsPassthrough implements View.OnApplyWindowInsetsListener {
    public static final WindowInsetsPassthrough INSTANCE = new WindowInsetsPassthrough();

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return insets;
    }
}
