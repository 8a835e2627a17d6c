package com.quabevik.appwidget.view;

import com.quabevik.appwidget.ImageHelper;

/**
 * Holds crop callbacks. Views implementing ExternalRequestAware are given a host.
 */
public interface ExternalRequestHost {
    void addCallback(ImageHelper.CropCallback cropCallback);

    void removeCallback(ImageHelper.CropCallback cropCallback);

    public interface ExternalRequestAware {
        void setExternalRequestCallback(ExternalRequestHost externalRequestHost);
    }
}
