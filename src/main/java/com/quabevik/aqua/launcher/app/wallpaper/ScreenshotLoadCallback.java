/*
 * Receives the result of the detail screen's screenshot load, on the main thread, as a bitmap
 * array and a failure flag. On failure it shows the error group with a message. On success it
 * hands the screenshots to the effect view, starts its animation and reveals the effect view and
 * the description. In both cases the loading group is hidden afterwards.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.util.ExceptionHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenshotLoadCallback implements Function2 {
    public final WallpaperDetailFragment owner;

    public ScreenshotLoadCallback(WallpaperDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WallpaperDetailFragment fragment = this.owner;
        Bitmap[] screenshots = (Bitmap[]) obj;
        Boolean failed = (Boolean) obj2;
        if (failed) {
            // errorGroup is null if the fragment never inflated its view, so the error display is
            // skipped then.
            View view = fragment.errorGroup;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                TextView errorText = (TextView) fragment.errorGroup.findViewById(R.id.error_text);
                ExceptionHandler.ErrorType errorType = ExceptionHandler.ErrorType.ServerUnknownError;
                try {
                    // The error type is derived with a null throwable; if that lookup throws,
                    // ServerUnknownError stays as the fallback message.
                    errorType = ExceptionHandler.getErrorType(fragment.getActivity(), null);
                } catch (Throwable unused) {
                }
                errorText.setText(errorType.errorMessageResId);
            }
        } else {
            PromotionFenrevioEffectView effectView = fragment.effectView;
            effectView.setScreenShots(screenshots);
            // Marking the view as animating and resetting startTime before invalidate makes the
            // next draw start the animation from time zero.
            effectView.animating = true;
            effectView.startTime = System.currentTimeMillis();
            effectView.invalidate();
            fragment.effectView.setVisibility(View.VISIBLE);
            fragment.descriptionText.setVisibility(View.VISIBLE);
        }
        // Runs after either branch, so the spinner never stays visible once a result arrives.
        View loadingView = fragment.loadingGroup;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
