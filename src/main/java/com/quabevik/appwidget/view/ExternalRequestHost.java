package com.quabevik.appwidget.view;

import com.quabevik.appwidget.ImageHelper;

/**
 * Gets an image for a crop callback: addCallback takes a photo, requestImage picks one from the
 * gallery. Views implementing ExternalRequestAware are given a host.
 */
public interface ExternalRequestHost {
    void addCallback(ImageHelper.CropCallback cropCallback);

    void requestImage(ImageHelper.CropCallback cropCallback);

    public interface ExternalRequestAware {
        void setExternalRequestCallback(ExternalRequestHost externalRequestHost);
    }
}
