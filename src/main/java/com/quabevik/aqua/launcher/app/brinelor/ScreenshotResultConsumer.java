/*
 * Consumes a board screenshot result for a FenrevioPageLoader, and kind chooses how the value is
 * read. Kind 0 treats it as a Throwable: it reports it, clears hasMore and tells the callback
 * false. Any other kind treats it as a ScreenshotContent page and maps it into FenrevioEntry
 * objects tagged "board". It then updates the loader's count and last flag and passes the callback
 * on through appendEntries. A value of the wrong type for the kind throws ClassCastException.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.weltalin.android.kisekae.data.api.board.model.ScreenshotContent;
import jp.co.weltalin.android.kisekae.data.api.board.model.ScreenshotContentItem;
import jp.co.weltalin.android.kisekae.data.api.board.model.ScreenshotItem;
import logging.ErrorLogger;
import app.function.ValueConsumer;

public final class ScreenshotResultConsumer implements ValueConsumer {
    /**
     * 0 selects the error role; any other value selects the content role.
     */
    public final int kind;
    public final FenrevioPageLoader owner;
    public final kotlin.jvm.functions.Function1 callback;

    public ScreenshotResultConsumer(FenrevioPageLoader fenrevioPageLoader, kotlin.jvm.functions.Function1 unaryCallback, int kind) {
        this.kind = kind;
        this.owner = fenrevioPageLoader;
        this.callback = unaryCallback;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                FenrevioPageLoader fenrevioPageLoader = this.owner;
                kotlin.jvm.functions.Function1 unaryCallback = this.callback;
                Throwable throwable = (Throwable) obj;
                ErrorLogger.report(throwable);
                fenrevioPageLoader.setHasMore(false);
                if (unaryCallback != null) {
                    unaryCallback.invoke(Boolean.FALSE);
                    return;
                }
                return;
            default:
                FenrevioPageLoader pageLoader = this.owner;
                kotlin.jvm.functions.Function1 resultCallback = this.callback;
                ScreenshotContent screenshotContent = (ScreenshotContent) obj;
                pageLoader.setHasMore(false);
                // No elements in total means no results at all, so the callback gets false.
                if (screenshotContent.getTotalElements() == 0) {
                    if (resultCallback != null) {
                        resultCallback.invoke(Boolean.FALSE);
                        return;
                    }
                    return;
                } else if (screenshotContent.getNumberOfElements() == 0) {
                    return;
                } else {
                    Iterable content = screenshotContent.getContent();
                    ArrayList entries = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(content, 10));
                    Iterator it = content.iterator();
                    while (it.hasNext()) {
                        ScreenshotContentItem screenshotContentItem = (ScreenshotContentItem) it.next();
                        ArrayList screenshotIds = new ArrayList();
                        ArrayList screenshotUrls = new ArrayList();
                        // Ids and URLs are kept in parallel order, as FenrevioEntry expects.
                        for (ScreenshotItem screenshotItem : screenshotContentItem.getScreenshotItemList()) {
                            screenshotIds.add(Long.valueOf(screenshotItem.getScreenShotId()));
                            screenshotUrls.add(screenshotItem.getScreenShotUrl());
                        }
                        entries.add(new FenrevioEntry(screenshotContentItem.getFenrevioId(), screenshotUrls, screenshotIds, "board"));
                    }
                    // Elements on this page plus all full pages before it; for example, page 3 of
                    // size 20 holding 8 items gives 8 + 3 * 20 = 68.
                    int numberOfElements = screenshotContent.getNumberOfElements() + (screenshotContent.getNumber() * screenshotContent.getSize());
                    boolean last = screenshotContent.getLast();
                    screenshotContent.getTotalElements();
                    pageLoader.setLoadedCount(numberOfElements);
                    // The content's last flag is what setLoading receives.
                    pageLoader.setLoading(last);
                    pageLoader.appendEntries(entries, resultCallback);
                    return;
                }
        }
    }
}
