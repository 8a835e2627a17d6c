/*
 * Logs one icon's download progress as a debug line, throttled to steps of at least ten percent
 * plus the final 100 percent.
 */
package app.fenrevio.icons;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorHandler;
import com.quabevik.common.util.TimberLog;

import app.animation.AnimIconUtils;
import progress.IconSlot;

public class IconDownloadProgress implements IconSlot {
    public final String iconName;
    public       int lastPercent;

    public IconDownloadProgress(MyIconErrorHandler errorHandler, String iconName) {
        this.iconName = iconName;
        // Starting at Integer.MIN_VALUE makes the first progress callback always log, whatever its
        // percentage.
        this.lastPercent = Integer.MIN_VALUE;
    }

    @Override
    public void onProgress(long current, long total) {
        int computedPercent = (int) (((double) current / total) * 100);
        // Example: callbacks at 0, 7 and 12 percent log 0 and 12, since 7 is below 0 + 10.
        if (computedPercent >= (lastPercent + 10) || computedPercent == 100) {
            lastPercent = computedPercent;
            TimberLog.d("MyIconErrorHandler", AnimIconUtils.appendIntAndString(new StringBuilder().append(iconName).append(" icon download progress : ").append(current).append("/").append(total).append(", ("), computedPercent, "%"));
        }
    }
}
