/*
 * Builds the intents the app uses to open its search screen, hand a query or URL to one of its own
 * services, and view a URI in whatever app handles it. Each method that takes a Context rejects
 * null with IllegalArgumentException and then binds the intent to a concrete class, so only that
 * component receives it. The public ACTION and EXTRA strings are the keys callers and receivers
 * share for these intents.
 */
package jp.co.weltalin.android.saloon.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.saloon.service.AnalyticsService;
import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.ui.SearchActivity;

public class IntentFactory {

    public static final String ACTION_SEND = "jp.co.weltalin.android.saloon.intent.action.SEND";
    public static final String ACTION_SUGGEST = "jp.co.weltalin.android.saloon.intent.action.SUGGEST";
    public static final String ACTION_CLEAR = "jp.co.weltalin.android.saloon.intent.action.CLEAR";
    public static final String ACTION_STORE = "jp.co.weltalin.android.saloon.intent.action.STORE";
    public static final String ACTION_DELETE = "jp.co.weltalin.android.saloon.intent.action.DELETE";

    public static final String EXTRA_QUERY = "jp.co.weltalin.android.saloon.intent.extra.QUERY";
    public static final String EXTRA_FROM = "jp.co.weltalin.android.saloon.intent.extra.FROM";

    private static final String SUFFIX = "jp.co.weltalin.android.saloon.intent";
    private static final String SUFFIX_ACTION = SUFFIX + ".action";
    private static final String SUFFIX_EXTRA = SUFFIX + ".extra";

    private IntentFactory() {
    }

    /**
     * search_from is stored as an int under EXTRA_FROM; the NEW_TASK flag lets a Context that is
     * not an Activity, such as a service, start the activity.
     */
    public static Intent getSearchActivityIntent(Context context, int search_from) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SearchActivity.class);
        intent.putExtra(EXTRA_FROM, search_from);
        return intent;
    }

    /**
     * The action is passed through unchanged, and the query, which may be null, goes under
     * EXTRA_QUERY.
     */
    public static Intent getAssistSearchServiceIntent(Context context, String action, String query) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        final Intent intent = new Intent(action);
        intent.setClass(context, AssistSearchService.class);
        intent.putExtra(EXTRA_QUERY, query);
        return intent;
    }

    /**
     * The URL travels as the intent's data URI rather than as an extra.
     */
    public static Intent getAnalyticsServiceIntent(Context context, String action, String url) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        final Intent intent = new Intent(action);
        intent.setClass(context, AnalyticsService.class);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * No class is set, so the system picks an app that handles ACTION_VIEW for this URI; no
     * Context is needed.
     */
    public static Intent getBrowserIntent(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }
}
