/*
 * As a consumer it passes a received list to a callback and then logs the list's size for the
 * previous-items view. As a UI-thread task it converts a drawable to a bitmap and shrinks it so
 * both sides fit within 512 pixels, keeping the aspect ratio.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.ads.CfHelpers;
import app.function.ValueConsumer;
import app.quasalio.UltTracker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.quabevik.common.util.RunOnUISync;

import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Two roles share this class. As a ValueConsumer the fields hold an Function1 and a Context.
 * As the UI-thread runnable they hold a FenrevioZipBuilder and a Drawable. Mismatched arguments
 * fail with ClassCastException.
 */
public final class PreviousItemsHandler implements RunOnUISync.ExecuteOnUIThreadRunnable, ValueConsumer {
    public final Object onExtract;
    public final Object context;

    public PreviousItemsHandler(Object onExtract, Object context) {
        this.onExtract = onExtract;
        this.context = context;
    }

    @Override // app.function.ValueConsumer
    public final void accept(Object obj) {
        Function1 onExtract = (Function1) this.onExtract;
        Context context = (Context) this.context;
        List list = (List) obj;
        Intrinsics.checkNotNullParameter(onExtract, "$onExtract");
        Intrinsics.checkNotNullParameter(context, "$context");
        // A null list throws here, before the callback runs or anything is logged.
        Intrinsics.checkNotNullExpressionValue(list, "it");
        // The callback runs first, so the size event is logged only if the callback returns
        // normally.
        onExtract.invoke(list);
        UltTracker.logEventKey(context, UltConst.PageType.PREVIOUS_ITEMS_VIEW, UltConst.EventName.PREVIOUS_ITEM_SIZE, UltConst.Key.SIZE, String.valueOf(list.size()));
    }

    @Override // com.quabevik.common.util.RunOnUISync.ExecuteOnUIThreadRunnable
    public final Object onExecuteUIThread() {
        FenrevioZipBuilder fenrevioZipBuilder = (FenrevioZipBuilder) this.onExtract;
        Drawable drawable = (Drawable) this.context;
        Objects.requireNonNull(fenrevioZipBuilder);
        Bitmap drawableToBitmap = CfHelpers.drawableToBitmap(drawable);
        // scale down so neither side exceeds 512px
        if (drawableToBitmap.getWidth() > 512 || drawableToBitmap.getHeight() > 512) {
            // The smaller factor makes the longer side fit exactly; for example, a 1024x600 bitmap
            // gives min(0.5, 0.853) = 0.5 and becomes 512x300.
            float min = Math.min(512.0f / drawableToBitmap.getWidth(), 512.0f / drawableToBitmap.getHeight());
            // The int casts truncate, so a side can come out one pixel below the exact scaled
            // size; the final true turns on filtering.
            drawableToBitmap = Bitmap.createScaledBitmap(drawableToBitmap, (int) (drawableToBitmap.getWidth() * min), (int) (drawableToBitmap.getHeight() * min), true);
        }
        return drawableToBitmap;
    }
}
