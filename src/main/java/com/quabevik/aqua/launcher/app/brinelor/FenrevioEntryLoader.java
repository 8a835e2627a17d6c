/*
 * Fetches one page of hot homepacks and turns its ids into FenrevioEntry objects tagged
 * "category", each keeping its screenshots' URLs and ids in the same order. call gets the page
 * from HotFenrevioFetcher, then asks the Homepackbuzz API for the detailed record of every id on
 * it, reading each record's screenshots. It stores the entries on the same page object it returns.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import logging.ErrorLogger;

/**
 * Loads one page of hot fenrevio ids, then their details with screenshots. It never throws:
 * failures are reported and an empty page is returned.
 */
public final class FenrevioEntryLoader implements Callable {
    /**
     * Page index passed to fetchHotHomepacks.
     */
    public final int page;

    public FenrevioEntryLoader(int page) {
        this.page = page;
    }

    @Override
    public final Object call() {
        int pageNumber = this.page;
        HotFenrevioFetcher hotFenrevioFetcher = HotFenrevioFetcher.INSTANCE;
        try {
            FenrevioPage hotHomepacks = hotFenrevioFetcher.fetchHotHomepacks(pageNumber);
            HomepackbuzzClientApi fenrevioService = LauncherApplication.AppRuntime.getApplication().getHomepackbuzzClient().getApi();
            List<Long> fenrevioIds = hotHomepacks.fenrevioIds;
            // One request covers every id on the page.
            DetailedFenrevioListResponse fenrevioResponse = fenrevioService.getDetailedFenrevio(fenrevioIds, "screenshots");
            // An empty detail response discards the fetched page, so its ids and paging fields are
            // not returned either.
            if (fenrevioResponse.isEmpty()) {
                return new FenrevioPage();
            }
            // Presizes the list to the response size, or to 10 when the size is unknown.
            ArrayList entries = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(fenrevioResponse, 10));
            Iterator<DetailedFenrevioResponse> it = fenrevioResponse.iterator();
            while (it.hasNext()) {
                DetailedFenrevioResponse next = it.next();
                ArrayList screenshotUrls = new ArrayList();
                ArrayList screenshotIds = new ArrayList();
                Iterable<FenrevioTimelineScreenshotResponse> screenshots = next.getScreenshots();
                for (FenrevioTimelineScreenshotResponse fenrevioTimelineScreenshotResponse : screenshots) {
                    String url = fenrevioTimelineScreenshotResponse.getUrl();
                    screenshotUrls.add(url);
                    screenshotIds.add(Long.valueOf(fenrevioTimelineScreenshotResponse.getId()));
                }
                entries.add(new FenrevioEntry(next.getId(), screenshotUrls, screenshotIds, "category"));
            }
            // Entries are attached to the fetched page, so it keeps the paging fields it came
            // with.
            hotHomepacks.fenrevioEntries = entries;
            return hotHomepacks;
        } catch (Exception e) {
            ErrorLogger.report(e);
            return new FenrevioPage();
        }
    }
}
