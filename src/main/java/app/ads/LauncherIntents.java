/*
 * Builds and launches view intents for web addresses, steering them to a preferred browser package
 * when one of two preference checks holds, and logging any launch failure instead of passing it
 * on. Also builds a content URI for an account's mail labels and counts a theme's icons by
 * customization kind, returning the counts as text. The remaining static fields hold a flag, a
 * data store, the gallery listener, attribute arrays for a coordinator layout and its children,
 * and distinct marker symbols.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.animation2.SsoLoginUtils;
import app.data.AppDataStore;
import app.effect.FileUtils2;
import logging.ErrorLogger;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;

import jp.co.weltalin.android.customlog.R;

import kotlinx.coroutines.internal.Symbol;

public final class LauncherIntents {
    public static boolean enabled;

    public static AppDataStore appDataStore;

    /** The open gallery screen's chosen and left-out image ids; null while no gallery is open. */
    public static listener.GalleryListener chooserListener;

    public static final int[] COORDINATOR_LAYOUT_ATTRS = {R.attr.keylines, R.attr.statusBarBackground};

    public static final int[] COORDINATOR_LAYOUT_CHILD_ATTRS = {android.R.attr.layout_gravity, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge, R.attr.layout_keyline};

    /**
     * Each Symbol is a separate marker object; its string only labels it.
     */
    public static final Symbol EMPTY = new Symbol("EMPTY");

    public static final Symbol OFFER_SUCCESS = new Symbol("OFFER_SUCCESS");

    public static final Symbol OFFER_FAILED = new Symbol("OFFER_FAILED");

    public static final Symbol POLL_FAILED = new Symbol("POLL_FAILED");

    public static final Symbol ENQUEUE_FAILED = new Symbol("ENQUEUE_FAILED");

    public static final Symbol ON_CLOSE_HANDLER_INVOKED = new Symbol("ON_CLOSE_HANDLER_INVOKED");

    /**
     * The first preference check wins when both hold; when neither does, no package is set and any
     * app that handles VIEW for the address can respond.
     */
    public static final Intent createViewIntent(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        if (FileUtils2.isYahooBrowserPreferred()) {
            intent.setPackage("jp.co.weltalin.android.ybrowser");
        } else if (SsoLoginUtils.isYahooJapanAppPreferred()) {
            intent.setPackage("jp.co.weltalin.android.yjtop");
        }

        return intent;
    }

    public static Uri getGmailLabelsUri(String account) {
        // The account string is placed into the path as given, without encoding.
        return Uri.parse("content://com.google.android.gm/" + account + "/labels");
    }

    public static final void openUrl(Context activityContext, String url) {
        // Any failure while starting the activity, such as no installed app matching the intent or
        // its forced package, is logged and swallowed, so callers get no signal.
        try {
            activityContext.startActivity(createViewIntent(url));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Counts icons whose customization is exactly APP and returns the number as decimal text, "0"
     * for an empty list.
     */
    public String countAppCustomizedIcons(ThemeMaterials materials) {
        int count = 0;
        for (AppIcon appIcon : materials.getAppIcons()) {
            if (appIcon.getCustom() == AppIconCustomize.APP) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * Same as countAppCustomizedIcons, but for the ICON customization.
     */
    public String countIconCustomizedIcons(ThemeMaterials materials) {
        int count = 0;
        for (AppIcon appIcon : materials.getAppIcons()) {
            if (appIcon.getCustom() == AppIconCustomize.ICON) {
                count++;
            }
        }
        return String.valueOf(count);
    }
}
