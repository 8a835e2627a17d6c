/*
 * Async icon drawable that shows the ic_resicon_error drawable by default, returns every exception
 * from filterException unchanged and does nothing on load errors; the one-argument constructor
 * turns caching on.
 */
package app.fenrevio.icons;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;

public class ResIconError extends AsyncIconDrawable {
    public ResIconError(String imageSource) {
        super(imageSource, true, null);
    }

    public ResIconError(String imageSource, boolean cache) {
        super(imageSource, cache, null);
    }

    @Override
    public int getDefaultResId() {
        return R.drawable.ic_resicon_error;
    }

    @Override
    public Throwable filterException(Throwable throwable) {
        return throwable;
    }
    
    @Override
    public void onLoadError(Throwable throwable) {}
}
