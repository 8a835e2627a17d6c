/*
 * Lets views ask a host to take or choose a photo, cropped, with the result given to a
 * ChoicePhotoListener.
 */
package com.quabevik.appwidget.view;

import com.quabevik.appwidget.ResourceUtil;

public interface ExternalRequestCallback {
	public static interface ExternalRequestCallable {
		void setExternalRequestCallback(ExternalRequestCallback cb);
	}
	
	public void requestTakePhotoFromCameraAndCrop(ResourceUtil.ChoicePhotoListener listener);
	public void requestChoicePhotoFromAlbumAndCrop(ResourceUtil.ChoicePhotoListener listener);
}
