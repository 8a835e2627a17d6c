package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.MultiTask;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImageAdapter;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;
import java.util.Objects;

import app.servicenotice.BadgeUtils;
import app.changer.DeviceAppAdapter;
import app.ult.tracking.AppChangerTracking;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import oneshot.SingleUseValue;
import app.quasalio.UltTracker;

/**
 * One Observer shared by three sources, chosen by mode. first, second and the observed value must
 * match the types cast in that branch.
 */
public final class LoadObserver implements Observer {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final void onChanged(Object obj) {
        switch(this.mode) {
            case 0:
                AllAppsRecyclerView recyclerView = (AllAppsRecyclerView)this.first;
                Context context = (Context)this.second;
                List list = (List)obj;
                int defaultFlags = AllAppsRecyclerView.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(recyclerView, "this$0");
                Intrinsics.checkNotNullParameter(context, "$context");

                AppsRecyclerAdapter appsAdapter = recyclerView.appDrawerAdapter;
                if (appsAdapter != null) {
                    // A null list keeps the current items but still refreshes the adapter. The
                    // badge update runs either way.
                    if (list != null) {
                        appsAdapter.items.clear();
                        appsAdapter.items.addAll(list);
                    }

                    appsAdapter.notifyDataSetChanged();
                }

                BadgeUtils.updateBadgeCount(context, 4);
                return;
            case 1:
                DeviceAppAdapter deviceAppAdapter = (DeviceAppAdapter)first;
                final FragmentActivity activity = (FragmentActivity)second;
                SingleUseValue event = (SingleUseValue)obj;

                Intrinsics.checkNotNullParameter(deviceAppAdapter, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");

                // When take() returns null there is nothing to log.
                Unit content = (Unit)event.take();
                if (content != null) {
                    Objects.requireNonNull(deviceAppAdapter.tracker);
                    UltTracker.logClickWithDefaults(activity, AppChangerTracking.INSTANCE.getPageType(), AppChangerTracking.INSTANCE.getSec(), UltConst.Slk.CANCEL, null, 16);
                }

                return;
            default:
                final GalleryImagesFragment fragment = (GalleryImagesFragment)first;
                final View view = (View)second;
                Unit unit = (Unit)obj;

                int defaultPosition = GalleryImagesFragment.DEFAULT_POSITION;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(view, "$view");

                View found = view.findViewById(R.id.gallery_list);
                Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.gallery_list)");

                RecyclerView galleryList = (RecyclerView)found;
                Spinner spinner = (Spinner)view.findViewById(R.id.folder_spinner);

                // folderName stays null when there is no spinner or no selection, and
                // filterByFolder then receives null.
                String folderName = null;
                if (spinner != null) {
                    Object selected = spinner.getSelectedItem();
                    if (selected != null) {
                        folderName = selected.toString();
                    }
                }

                RecyclerView.Adapter adapter = galleryList.getAdapter();
                // Filtering applies only when the list's adapter is a GalleryImageAdapter.
                GalleryImageAdapter galleryAdapter = (adapter instanceof GalleryImageAdapter) ? (GalleryImageAdapter)adapter : null;
                if (galleryAdapter != null) {
                    galleryAdapter.filterByFolder(folderName);
                }

                // The reload is posted 500 ms later, after the filter has been applied.
                view.postDelayed(MultiTask.reloadTask, 500L);
                return;
        }
    }

    public LoadObserver(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
