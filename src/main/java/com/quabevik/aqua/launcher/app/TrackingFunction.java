/*
 * Kotlin one-argument callback whose behaviour is picked by mode and whose two slots are cast to
 * suit it. Mode 0 receives a Long ID and, for one value, logs which widget action the intent
 * carried. Mode 1 receives a Boolean, toggles a WorkspaceView's gesture detection and passes the
 * flag on. Any other mode receives a Long and sends one of two Saloon events. Every mode returns
 * Unit.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.view.WorkspaceView;

import jp.co.weltalin.android.saloon.util.SaloonLogger;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class TrackingFunction implements kotlin.jvm.functions.Function1 {

    public final int mode;
    public final Object primary;
    public final Object secondary;

    @Override
    public final Object invoke(Object o) {
        // Preset to Unit so that mode 1, which never assigns result, still returns it.
        kotlin.Unit result = kotlin.Unit.INSTANCE;

        switch (this.mode) {
            case 0:
                Intent intent = (Intent) this.primary;
                Context widgetContext = (Context) this.secondary;
                // The argument must be a non-null Long; null or another type throws on the cast or
                // on unboxing.
                long longValue = ((Long) o).longValue();
                // Only this exact ID value leads to logging; any other ID makes the call a no-op.
                if (longValue == 2162840) {
                    // The intent action picks the link, QR, QUERY or VOICE, under the same
                    // section; an action that matches none of the three logs nothing.
                    if ("com.quabevik.aqua.launcher.buzzhome.ybrowser.widget.qr".equals(intent.getAction())) {
                        UltTracker.logClick(
                                widgetContext,
                                UltConst.PageType.HOMESCREEN,
                                UltConst.Sec.H_YBW_T,
                                UltConst.Slk.QR
                        );
                    } else if ("com.quabevik.aqua.launcher.buzzhome.ybrowser.widget.search".equals(intent.getAction())) {
                        UltTracker.logClick(
                                widgetContext,
                                UltConst.PageType.HOMESCREEN,
                                UltConst.Sec.H_YBW_T,
                                UltConst.Slk.QUERY
                        );
                    } else if ("com.quabevik.aqua.launcher.buzzhome.ybrowser.widget.voice_search".equals(intent.getAction())) {
                        UltTracker.logClick(
                                widgetContext,
                                UltConst.PageType.HOMESCREEN,
                                UltConst.Sec.H_YBW_T,
                                UltConst.Slk.VOICE
                        );
                    }
                }
                result = kotlin.Unit.INSTANCE;
                break;
            case 1:
                WorkspaceView workspaceView = (WorkspaceView) this.primary;
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.secondary;
                // true turns gesture detection off and false turns it on, e.g. true gives
                // setEnableGestureDetection(false); the same value then goes to the wrapped
                // callback.
                boolean isLongClickConsumed = ((Boolean) o).booleanValue();
                workspaceView.setEnableGestureDetection(!isLongClickConsumed);
                callback.invoke(Boolean.valueOf(isLongClickConsumed));
                break;
            default:
                Context context = (Context) this.secondary;
                String fallbackEventName = (String) this.primary;

                // For this one value a fixed event name is sent; every other value sends
                // fallbackEventName.
                long clickedPosition = ((Long) o).longValue();
                if (clickedPosition == 2162626) {
                    SaloonLogger.send(context, "saloon_2162626");
                    result = kotlin.Unit.INSTANCE;
                } else {
                    SaloonLogger.send(context, fallbackEventName);
                    result = kotlin.Unit.INSTANCE;
                }
                break;
        }

        return result;
    }

    /**
     * Sets mode 2 and stores the event name in primary and the context in secondary, the reverse
     * of the parameter order.
     */
    public TrackingFunction(Context context, String fallbackEventName) {
        this.mode = 2;
        this.secondary = context;
        this.primary = fallbackEventName;
    }

    /**
     * Mode 0 expects an Intent and a Context, and mode 1 a WorkspaceView and a Function1; any
     * other mode is handled like mode 2 and expects a String and a Context.
     */
    public TrackingFunction(Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }
}
