package preview;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ult.tracking.IconChooserPreviewOnboardingTracking;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * The icon-chooser preview onboarding popup: each tap steps to the next tooltip (TaggedClickListener
 * 9), dimming the part the previous tooltip pointed at with these foregrounds.
 */
public final class PreviewTooltipsTransition {
    public final View parent;
    public final ColorDrawable previewForeground;
    public final ColorDrawable cropForeground;

    public PreviewTooltipsTransition(View parent, IconChooserPreviewOnboardingTracking tracking) {
        this.parent = parent;
        int dim = ContextCompat.getColor(parent.getContext(), R.color.onboarding_dim);
        previewForeground = new ColorDrawable(dim);
        cropForeground = new ColorDrawable(dim);
    }
}
