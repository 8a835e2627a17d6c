/*
 * Holds six untyped arguments plus a kind and, when run, casts them for one of two jobs. Kind 0
 * passes a widget configuration file to a callback and finishes a pending broadcast with the
 * outcome. Any other kind shrinks the desktop and workspace views to make room for an expanded
 * panel. What each argument holds depends on the kind (firstView holds a Uri for kind 0), so
 * callers must pass the types the chosen branch casts to, or run throws ClassCastException.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quabevik.aqua.launcher.app.PanelSelectionController;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockPanelBgView;
import com.quabevik.common.util.TimberLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;


public final class DispatchRunnable implements Runnable {
    /**
     * 0 selects invokeNatively; every other value, negatives included, selects handlerAnimator.
     */
    public final int kind;  // 类型
    public final Object target;
    public final Object firstView;
    public final Object secondView;
    public final int index;
    public final Object result;
    public final Object extraView;

    public DispatchRunnable(Object target, Object firstView, Object secondView, int index,
                            Object result, Object extraView, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstView = firstView;
        this.secondView = secondView;
        this.index = index;
        this.result = result;
        this.extraView = extraView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                invokeNatively();
                break;
            default:
                handlerAnimator();
                break;
        }

    }

    /**
     * index is used as the expanded panel height. The desktop is shrunk through setLayoutScale
     * with its view scale reset to 1, and the workspace view is scaled by the same factor and
     * moved up so it stays aligned. A null first view switches to heights read from the controller
     * and the second view's layout params, and clears the panel backgrounds instead of setting
     * them.
     */
    private void handlerAnimator() {
        PanelSelectionController panelSelectionController = (PanelSelectionController) target;
        View view = (View) firstView;
        View secondView = (View) this.secondView;
        int expandedHeight = index;
        DesktopView desktopView = (DesktopView) result;
        View workspaceView = (View) this.extraView;
        int transitionDuration = PanelSelectionController.TRANSITION_DURATION;
        Objects.requireNonNull(panelSelectionController);
        int fromBottomHeight;
        int toBottomHeight;
        if (view != null) {
            toBottomHeight = view.getHeight();
            fromBottomHeight = secondView.getHeight();
        } else {
            toBottomHeight = panelSelectionController.workspace.getHeight();
            fromBottomHeight = secondView.getLayoutParams().height;
        }
        // Example: toBottomHeight 1000, fromBottomHeight 300 and expandedHeight 200 give offset
        // 100 and scaleY ((1000 - 100) - 400) / 1000 = 0.5.
        int offset = fromBottomHeight - expandedHeight;
        float scaleY = ((toBottomHeight - offset) - expandedHeight * 2.0f) / toBottomHeight;
        // Chosen so that pivotY * (1 - scaleY), the distance the top edge moves, equals half the
        // freed space: with the numbers above, ((900 - 500) / 2) / 0.5 = 400. A scaleY of exactly
        // 1 divides by zero and gives an infinite or NaN float, not an exception.
        float pivotY = (((toBottomHeight - offset) - (toBottomHeight * scaleY)) / 2) / (1 - scaleY);
        desktopView.setPivotX(desktopView.getWidth() / 2);
        desktopView.setPivotY(pivotY);
        desktopView.setLayoutScale(scaleY);
        desktopView.setScaleX(1.0f);
        desktopView.setScaleY(1.0f);
        desktopView.invalidate();
        float height = workspaceView.getHeight();
        workspaceView.setScaleX(scaleY);
        workspaceView.setScaleY(scaleY);
        // Continuing the example with a workspace 800 high: -((100 + 200) - (800 - 400) / 2) =
        // -100, so the workspace moves up by 100.
        workspaceView.setTranslationY(-((offset + ((((toBottomHeight - offset) - (toBottomHeight * scaleY)) / 2))) - (((height - (height * scaleY)) / 2))));
        if (view == null) {
            panelSelectionController.updatePanelBackgrounds(null, null);
        } else {
            panelSelectionController.updatePanelBackgrounds(desktopView, (DockPanelBgView) workspaceView);
        }
    }

    /**
     * index is the widget id. On success the result code is 100. It is 200 for a null context, a
     * null stream, missing callbacks, a false return, or any Exception. sendResult then finishes
     * the broadcast in each of these cases.
     */
    private void invokeNatively() {
        Context context = (Context) target;
        Uri configFileUri = (Uri) firstView;
        String filePath = (String) secondView;
        int appWidgetId = index;
        BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) result;
        ReceiverHelper receiver = (ReceiverHelper) extraView;
        boolean settingConfig = false;
        if (context != null) {
            try {
                InputStream inputStream;
                // Any scheme other than content, including a null scheme, reads from filePath
                // instead of from the Uri.
                if (!"content".equals(configFileUri.getScheme())) {
                    inputStream = new FileInputStream(filePath);
                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    inputStream = contentResolver.openInputStream(configFileUri);
                }
                if (inputStream == null) {
                    settingConfig = false;
                } else {
                    BufferedInputStream inputStream2 = new BufferedInputStream(inputStream);
                    try {
                        BufferedInputStream bufferedInputStream = inputStream2;
                        ReceiverHelper.ConfigCallbacks callbacks = receiver.callbacks;
                        // Having no callbacks registered counts as failure, not as success.
                        settingConfig = callbacks != null && callbacks.onSetConfigData(context, appWidgetId, bufferedInputStream);
                    } catch (Throwable cause) {
                        // The stream is closed with the cause attached before rethrowing, and the
                        // outer catch then records failure.
                        kotlin.io.CloseableKt.closeFinally(inputStream2, cause);
                        throw cause;
                    }
                    // a failure while closing is logged but keeps the result
                    try {
                        kotlin.io.CloseableKt.closeFinally(inputStream2, null);
                    } catch (Exception e) {
                        TimberLog.e(ReceiverHelper.class.getName(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                settingConfig = false;
                TimberLog.e(ReceiverHelper.class.getName(), e.getMessage());
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetId", appWidgetId);
        // The outcome travels only in the result code; the bundle carries just the widget id.
        pendingResult.setResultCode(settingConfig ? 100 : 200);
        receiver.sendResult(pendingResult, bundle);
    }
}
