/*
 * Handles the gallery add-new click on the icon edit screen. It logs the click, then opens the
 * image picker fragment inside the home activity. A result listener is registered first, so the
 * picked images reach the activity's IconStyleViewModel. The listener keeps no state and is shared
 * through instance. If no home activity exists, the click is only logged, and any exception while
 * opening the picker shows a toast instead.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.iconedit.util.ImagePickerResultListener;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerFragment;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.ult.UltConst;

import ui.ToastUtils;
import app.quasalio.UltTracker;
import kotlin.jvm.internal.Intrinsics;

public final class AddImageClickListener implements View.OnClickListener {

    public static final AddImageClickListener instance = new AddImageClickListener();

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");

        UltTracker.logClickWithDefaults(context,
                UltConst.PageType.ICON_EDIT, UltConst.Sec.GALLERY, UltConst.Slk.ADD_NEW, null, 16);
        HomeActivity homeActivity = LauncherApplication.AppRuntime.requireInstance().getHomeActivity();
        if (homeActivity != null) {
            try {
                FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fragmentManager, "homeActivity.supportFragmentManager");

                // The provider is scoped to the activity, so this returns the same
                // IconStyleViewModel instance that other activity-scoped users receive.
                ViewModelProvider provider = new ViewModelProvider(homeActivity);

                IconStyleViewModel model = provider.get(IconStyleViewModel.class);

                // This is registered before the picker is added, under the key "add_images" and
                // tied to the activity's lifecycle. ImagePickerResultListener clears it after the
                // first result.
                fragmentManager.setFragmentResultListener("add_images", homeActivity, new ImagePickerResultListener(homeActivity, model, view, fragmentManager));

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
                transaction.add(R.id.fragment_container, imagePickerFragment, "IMAGE_PICKER");
                // The back stack entry lets Back pop the picker off fragment_container.
                transaction.addToBackStack("Local_Item");
                transaction.commit();

            } catch (Exception e) {
                ToastUtils.showToast(view, R.string.itemicon_toast_failed_cause_not_found_gallery_app);
            }
        }
    }
}
