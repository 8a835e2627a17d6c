/*
 * Applies one FenrevioPage to its FenrevioPageLoader and always clears the loader's hasMore flag
 * first. An empty page reports false to the callback only when it is page 0. A non-empty page sets
 * the loaded count and the last flag, then appends its entries with the callback.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import app.function.ValueConsumer;

/**
 * Takes one loaded page of hot homepacks for a page loader. (The merged retry-log role, which
 * nothing created, is left out.)
 */
public final class PageLoadTask implements ValueConsumer {
    public final Object owner;
    public final int page;
    public final Object callback;

    @Override
    public void accept(Object obj) {
        FenrevioPageLoader fenrevioPageLoader = (FenrevioPageLoader) this.owner;
        int pageIndex = this.page;
        kotlin.jvm.functions.Function1 unaryCallback = (kotlin.jvm.functions.Function1) this.callback;
        FenrevioPage fenrevioPage = (FenrevioPage) obj;
        fenrevioPageLoader.setHasMore(false);
        int numberOfElements = fenrevioPage.numberOfElements;
        // An empty later page calls nothing, so the callback is not told anything.
        if (numberOfElements == 0) {
            if (pageIndex == 0 && unaryCallback != null) {
                unaryCallback.invoke(Boolean.FALSE);
            }
        } else {
            // Pages hold 12 homepacks each
            fenrevioPageLoader.setLoadedCount(fenrevioPage.number * 12 + numberOfElements);
            // The page's isLast flag is what setLoading receives.
            fenrevioPageLoader.setLoading(fenrevioPage.isLast);
            fenrevioPageLoader.appendEntries(fenrevioPage.fenrevioEntries, unaryCallback);
        }
    }

    public PageLoadTask(FenrevioPageLoader fenrevioPageLoader, int page, kotlin.jvm.functions.Function1 unaryCallback) {
        super();
        this.owner = fenrevioPageLoader;
        this.page = page;
        this.callback = unaryCallback;
    }
}
