package com.quabevik.aqua.launcher.app.brinelor;

import eventlog.EventLogger;
import events.EventKey;
import app.function.ValueConsumer;
import retry.RetryPolicy;

/**
 * One class with two roles, chosen by constructor. As a ValueConsumer it holds a page loader, page
 * and callback. As a RetryPolicy.Task it holds an event logger, key and attempt. Each method casts
 * for its own role only.
 */
public final class PageLoadTask implements ValueConsumer, RetryPolicy.Task {
    public final Object owner;
    public final int page;
    public final Object callback;

    @Override
    public void accept(Object obj) {
        FenrevioPageLoader fenrevioPageLoader = (FenrevioPageLoader) this.owner;
        int pageIndex = this.page;
        kotlin.jvm.functions.Function1 unaryCallback = (kotlin.jvm.functions.Function1) this.callback;
        FenrevioPage fenrevioPage = (FenrevioPage) obj;
        fenrevioPageLoader.hasMore = false;
        int numberOfElements = fenrevioPage.numberOfElements;
        // An empty result reports FALSE only for page 0; later empty pages end silently.
        if (numberOfElements == 0) {
            if (pageIndex == 0 && unaryCallback != null) {
                unaryCallback.invoke(Boolean.FALSE);
            }
        } else {
            // Pages hold 12 homepacks each
            fenrevioPageLoader.loadedCount = fenrevioPage.number * 12 + numberOfElements;
            // For example, page 2 with 5 elements gives 2*12+5=29.
            fenrevioPageLoader.isLoading = fenrevioPage.isLast;
            fenrevioPageLoader.appendEntries(fenrevioPage.fenrevioEntries, unaryCallback);
        }
    }

    @Override
    public Object run() {
        EventLogger eventLogger = (EventLogger) this.owner;
        EventKey eventKey = (EventKey) this.callback;
        int attempt = this.page;
        // Sends attempt + 1, so attempt 0 is sent as 1.
        eventLogger.sender.send(eventKey, attempt + 1);
        return null;
    }

    public PageLoadTask(FenrevioPageLoader fenrevioPageLoader, int page, kotlin.jvm.functions.Function1 unaryCallback) {
        super();
        this.owner = fenrevioPageLoader;
        this.page = page;
        this.callback = unaryCallback;
    }

    public PageLoadTask(EventLogger eventLogger, EventKey eventKey, int attempt) {
        super();
        this.owner = eventLogger;
        this.callback = eventKey;
        this.page = attempt;
    }
}
