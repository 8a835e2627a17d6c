package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's plain screens (search guide, floating icon settings, licences, widget lists).
 * Subclasses set their own layout; the toolbar found there becomes the support action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Makes the layout's toolbar the action bar, as AbsSettingsActivity does for settings screens. */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
