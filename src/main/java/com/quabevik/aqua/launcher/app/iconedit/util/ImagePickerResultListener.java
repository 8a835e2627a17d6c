/*
 * Receives the image picker's result for the icon edit screen and downloads the picked images as
 * icons. It builds success and error handlers around the IconStyleViewModel and the clicked view.
 * It passes them to a MultipleImageLoaderService along with the app's icon manager and a
 * ProgressDialog factory. It then unregisters itself, so it runs once per registration.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;
import com.quabevik.aqua.launcher.app.wallpaper.service.MultipleImageLoaderService;

import app.dialog.ProgressDialog;
import app.fenrevio.icons.ImageUris;

import java.util.ArrayList;

public final class ImagePickerResultListener implements FragmentResultListener {

    public final HomeActivity activity;
    public final IconStyleViewModel viewModel;
    public final View view;
    public final FragmentManager fragmentManager;

    @Override
    public final void onFragmentResult(String key, Bundle bundle) {
        HomeActivity homeActivity = this.activity;
        IconStyleViewModel viewModel = this.viewModel;
        View view = this.view;
        FragmentManager fragmentManager = this.fragmentManager;
        // The four captured fields and both arguments are checked here. A null one makes these
        // calls throw before any loading starts.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(homeActivity, "$homeActivity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewModel, "$viewModel");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "$view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragmentManager, "$fragmentManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "result");

        MultipleImageLoaderAction onSuccess = new MultipleImageLoaderAction(viewModel);
        MultipleImageLoaderErrorHandler onError = new MultipleImageLoaderErrorHandler(view, viewModel);

        String myIconType = ImageUris.presetType;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(myIconType, "TYPE_MYICON");
        MultipleImageLoaderService multipleImageLoaderService = new MultipleImageLoaderService(
                homeActivity, onSuccess, onError, LauncherApplication.requireInstance().getIconManager(),
                ProgressDialog::new, myIconType);

        // The URI list is read under the same key the result arrived with. That key is
        // "add_images" when AddImageClickListener did the registering.
        ArrayList<String> imageUris = bundle.getStringArrayList(key);
        multipleImageLoaderService.downloadImages(imageUris, null);
        // Clearing the listener here makes it one-shot, so the next picker launch must register a
        // new one.
        fragmentManager.clearFragmentResultListener("add_images");
    }

    public ImagePickerResultListener(HomeActivity homeActivity, IconStyleViewModel iconStyleViewModel, View view, FragmentManager fragmentManager) {
        this.activity = homeActivity;
        this.viewModel = iconStyleViewModel;
        this.view = view;
        this.fragmentManager = fragmentManager;
    }
}
