// Stand-in for Google Tag Manager (play-services-tagmanager is not served). It has only the
// members the app calls. No container is fetched: every load gives an empty container at once.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

public class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return PendingResults.immediatePendingResult(new ContainerHolder(new Container(containerId)));
    }
}
