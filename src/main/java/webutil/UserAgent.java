/*
 * Builds an app-specific user agent string from the WebView default, followed by the package name
 * and version name.
 */
package webutil;

import app.animation.AnimIconUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import app.util3.CommonUtils2;

public class UserAgent {

    // Builds "<WebView user agent> YJApp-ANDROID <package>/<version>".
    public static String userAgent(Context context) {
        // A throwaway WebView is created only to read its default user agent, and it is destroyed
        // right after.
        WebView webview = new WebView(context);
        CommonUtils2.enableThirdPartyCookies(webview, true);

        StringBuilder agent = AnimIconUtils.newConcat(webview.getSettings().getUserAgentString(), " YJApp-ANDROID ");
        webview.destroy();
        final String packageName = context.getPackageName();
        agent.append(packageName);
        agent.append("/");
        try {
            // If the package lookup fails, the string ends with the slash and no version; a null
            // versionName appends "null".
            agent.append(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored){
        }
        return agent.toString();
    }

}
