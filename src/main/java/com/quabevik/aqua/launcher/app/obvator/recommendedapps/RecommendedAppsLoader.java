package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import java.util.Collection;

/** Loads the apps recommended for an app kind (RecommendedAppsLoaderFromService). */
public interface RecommendedAppsLoader {
    Collection<RecommendItem> loadRecommendedApps();

    interface OnLoadCompleteListener {
        void onCompleted(String appKind, Collection<RecommendItem> items);

        /** The load failed; t is the cause, if one was caught. */
        void onCancelled(Throwable t);
    }
}
