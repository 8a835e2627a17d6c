/*
 * Runs one of three background jobs behind the Callable interface, so a caller can submit it to an
 * executor and read the result from the future. The constructor only stores the three values, and
 * all work happens in call, on whatever thread invokes it.
 */
package app.homemenu;

import android.content.Context;
import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;
import com.quabevik.aqua.launcher.app.wallpaper.FenrevioDataLoader;

import java.util.concurrent.Callable;

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice;

import kotlin.Unit;

import theme.adapter.ThemeItemViewHolder;

/**
 * The type field selects the job. 0 removes a service notice, 1 reads the cached fenrevio colour
 * list, and any other value loads imageUrl as a Bitmap. owner and argument must match the casts
 * for that type, or a ClassCastException is thrown.
 */
public final class ServiceCallable implements Callable {
    public final int type;
    public final Object owner;
    public final Object argument;

    /**
     * The parameter order is owner, then argument, then type, which differs from the order the
     * fields are declared in.
     */
    public ServiceCallable(Object owner, Object argument, int type) {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        Bitmap bitmap;
        FenrevioColorResponse.FenrevioColorListResponse fenrevioColorListResponse;
        switch (this.type) {
            case 0:
                ServiceNoticePanelView serviceNoticePanelView = (ServiceNoticePanelView) owner;
                ServiceNotice serviceNotice = (ServiceNotice) argument;
                Intrinsics.checkNotNullParameter(serviceNoticePanelView, "this$0");
                Intrinsics.checkNotNullParameter(serviceNotice, "$notice");
                // The notice is removed through the DAO by its id, and Unit is returned so this
                // job's result is never null.
                serviceNoticePanelView.getServiceNoticeDao().removeNotice(serviceNotice.getId());
                return Unit.INSTANCE;
            case 1:
                FenrevioDataLoader fenrevioDataLoader = (FenrevioDataLoader) owner;
                Context context = (Context) argument;
                Intrinsics.checkNotNullParameter(fenrevioDataLoader, "this$0");
                Intrinsics.checkNotNullParameter(context, "$context");
                // The response is read from the loader's colorCache as the colour list class and
                // returned unchanged.
                fenrevioColorListResponse = fenrevioDataLoader.colorCache.getResponse(context, FenrevioColorResponse.FenrevioColorListResponse.class);
                return fenrevioColorListResponse;
            default:
                HomeMenuDialogFragment homeMenuDialogFragment = (HomeMenuDialogFragment) owner;
                String str = (String) argument;
                Intrinsics.checkNotNullParameter(homeMenuDialogFragment, "$fragment");
                Intrinsics.checkNotNullParameter(str, "$imageUrl");
                // Glide.with on a fragment ties the image request to that fragment's lifecycle.
                RequestBuilder requestBuilder = Glide.with(homeMenuDialogFragment).asBitmap();
                requestBuilder.load(str);
                // submit().get() blocks until the bitmap is ready and reports a load failure as
                // ExecutionException; Glide throws if this wait is attempted on the main thread.
                bitmap = (Bitmap) requestBuilder.submit().get();
                return bitmap;
        }
    }
}
