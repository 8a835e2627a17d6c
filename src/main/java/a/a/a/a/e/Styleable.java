package a.a.a.a.e;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The optimizer library's styleable arrays, read by index: HorizontalProgressBar's are direction,
 * maxProgress, minProgress, progress, backgroundProgress, foregroundProgress.
 */
public final class Styleable {
    public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;

    private Styleable() {
    }
}
