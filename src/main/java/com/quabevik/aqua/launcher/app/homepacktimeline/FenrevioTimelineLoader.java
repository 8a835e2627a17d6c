/*
 * Loads one page of downloaded homepacks for the timeline as two works on a
 * SequentialWorkExecuter. The first work lists the page, keyed by homepack id. Online and logged
 * in, it first uploads pending download records and then asks the server. Otherwise it reads local
 * download records. The second work requests details for those ids, fills author, screenshot and
 * animated-icon data, and leaves an ordered list for the listener. Both works talk through the
 * WorkState result maps under shared string keys, so the list work must run first.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.text.Html;

import com.quabevik.aqua.homepackbuzz.client.api.response.AnimatedMyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.PageableUriVariables;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.AppUtils;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse;
import app.fenrevio.icons.ImageUris;
import logging.ErrorLogger;
import app.cache.SequentialWorkExecuter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads one page of downloaded homepacks in two ordered steps. The first stores a map under
 * "key_dl_fenrevio_result", and the second replaces it with a list.
 */
public class FenrevioTimelineLoader {
    /**
     * Checked for network availability in the list work.
     */
    public Context context;
    /**
     * Sent as the page number of the server request; the offline path ignores it.
     */
    public int page;

    /**
     * Second work: reads the id-to-item map left by FenrevioListTask and stores a List of
     * FenrevioItem under the same key. Any exception, including a missing map or a null screenshot
     * list, is logged and cancels the work.
     */
    public class DetailedHomepacksTask implements SequentialWorkExecuter.Work {
        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            Map results = workState.results;
            // Reads from results, the values published by the earlier work, while new values are
            // written to pendingResults.
            Map itemsById = (Map) (results == null ? null : results.get("key_dl_fenrevio_result"));
            try {
                HomepackbuzzClientApi apiService = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
                Set fenrevioIds = itemsById.keySet();
                // One request fetches details for all ids, asking only for the creator,
                // screenshots and animatedMyicons parts.
                ArrayList detailedHomepacks = ((DefaultHomepackbuzzClientApi) apiService).getDetailedFenrevio(fenrevioIds, "creator,screenshots,animatedMyicons");
                ArrayList items = new ArrayList<>();
                for (DetailedFenrevioResponse detailedFenrevioResponse : (ArrayList<DetailedFenrevioResponse>) detailedHomepacks) {
                    long id = detailedFenrevioResponse.getId();
                    // Responses whose id is not in the map are skipped. The list order follows the
                    // detail response, not the map.
                    FenrevioItem fenrevioItem = (FenrevioItem) itemsById.get(id);
                    if (fenrevioItem != null) {
                        UserResponse creator = detailedFenrevioResponse.getCreator();
                        if (creator != null) {
                            FenrevioAuthor fenrevioAuthor = new FenrevioAuthor();
                            fenrevioAuthor.setPhotoUrl(creator.getLoginPhotoUrl());
                            // The full name is passed through Html.fromHtml so HTML entities or
                            // markup in it become plain text.
                            fenrevioAuthor.setFullName(Html.fromHtml(creator.getFullName()).toString());
                            fenrevioAuthor.setHomepageUrl(creator.getHomepage());
                            fenrevioAuthor.setUserName(creator.getUserName());
                            fenrevioItem.author = fenrevioAuthor;
                        }
                        List<FenrevioTimelineScreenshotResponse> screenshots = detailedFenrevioResponse.getScreenshots();
                        ArrayList<String> thumbnailUrls = new ArrayList<>();
                        for (FenrevioTimelineScreenshotResponse screenshot : screenshots) {
                            thumbnailUrls.add(screenshot.getUrl());
                        }
                        fenrevioItem.thumbnailUrls = thumbnailUrls;
                        itemsById.put(id, fenrevioItem);
                        items.add(fenrevioItem);
                        // Without animated icons myIconUrls stays null rather than empty.
                        if (detailedFenrevioResponse.getAnimatedMyicons() != null) {
                            HashSet myIconUrls = new HashSet<>();
                            for (AnimatedMyIconResponse animatedMyIconResponse : detailedFenrevioResponse.getAnimatedMyicons()) {
                                // Each icon URI is the animatedMyIconUri base with its path
                                // replaced by the icon id, so id 42 gives the base with path "42".
                                myIconUrls.add(ImageUris.animatedMyIconUri.buildUpon().path("" + animatedMyIconResponse.getId()).build().toString());
                            }
                            fenrevioItem.myIconUrls = myIconUrls;
                        }
                    }
                }
                // Replaces the map stored by the first work with the ordered list under the same
                // key, so readers after this work see a List, not a Map.
                workState.pendingResults.put("key_dl_fenrevio_result", items);
            } catch (Exception e) {
                ErrorLogger.log(e);
                workState.cancel();
            }
        }
    }

    /**
     * First work: chooses the server or local records and writes the total count, the id-to-item
     * map and the login flag.
     */
    public class FenrevioListTask implements SequentialWorkExecuter.Work {
        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            LauncherApplication application = LauncherApplication.getInstance2();
            // The server path needs both network and a logged-in client; failing either falls back
            // to local records.
            if (AppUtils.isNetworkAvailable(FenrevioTimelineLoader.this.context) && application.getHomepackbuzzClient().isLoggedIn()) {
                try {
                    HomepackbuzzClientApi apiService = application.getHomepackbuzzClient().getApi();
                    List<FenrevioDownloadData> pendingDownloads = application.getDownloadFenrevioIdDao().findCanSendFenrevioData();
                    // Report pending downloads before fetching the list
                    if (pendingDownloads.size() > 0) {
                        ((DefaultHomepackbuzzClientApi) apiService).addDownloadedFenrevioIdsAndDatetimes(pendingDownloads);
                        // Records are marked sent only after the upload call returns, so if it
                        // throws they stay pending for a later load.
                        application.getDownloadFenrevioIdDao().updateSendIds();
                    }
                    HomepackbuzzClientApi apiService2 = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
                    // Requests a page of 20 items for the stored page number.
                    PageRequest pageSpec = new PageRequest(FenrevioTimelineLoader.this.page, 20);
                    DefaultHomepackbuzzClientApi apiClient = (DefaultHomepackbuzzClientApi) apiService2;
                    PageableUriVariables variables = new PageableUriVariables(pageSpec);
                    // The placeholders in the template are filled from the PageableUriVariables
                    // built from the page request.
                    FenrevioInfoListResponse downloadedHomepacks = apiClient.getRestTemplate().getForObject("https:/api/v0/auth/getDownloadedHomepacks?page.page={page.page}&page.size={page.size}&page.sort={page.sort}&page.sort.dir={page.sort.dir}",
                            FenrevioInfoListResponse.class, variables);
                    // LinkedHashMap keeps server order; a repeated id overwrites the item but
                    // keeps its first position.
                    Map itemsById = new LinkedHashMap<>();
                    for (FenrevioInfoResponse fenrevioInfoResponse : downloadedHomepacks.getContent()) {
                        long fenrevioId = fenrevioInfoResponse.getFenrevioId();
                        FenrevioItem fenrevioItem = new FenrevioItem(fenrevioId);
                        fenrevioItem.date = fenrevioInfoResponse.getDateCreated();
                        itemsById.put(fenrevioId, fenrevioItem);
                    }
                    // The response's total element count is what goes under key_total_page_count.
                    Long totalElements = downloadedHomepacks.getTotalElements();
                    workState.pendingResults.put("key_total_page_count", totalElements);
                    workState.pendingResults.put("key_dl_fenrevio_result", itemsById);
                    workState.pendingResults.put("key_is_login", Boolean.TRUE);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    workState.cancel();
                }
            } else {
                // Offline or logged out, items come from local download records, dated by their
                // stored download time in milliseconds.
                Map itemsById = new LinkedHashMap<>();
                for (FenrevioDownloadData fenrevioDownloadData : LauncherApplication.getInstance2().getDownloadFenrevioIdDao().findAllDlFenrevioData(10)) {
                    long id = fenrevioDownloadData.getId();
                    FenrevioItem fenrevioItem = new FenrevioItem(id);
                    fenrevioItem.date = new Date(fenrevioDownloadData.getDownloadTime());
                    itemsById.put(id, fenrevioItem);
                }
                // Here the total is just the number of distinct ids read, since the map drops
                // duplicates.
                Long totalCount = (long) itemsById.size();
                workState.pendingResults.put("key_total_page_count", totalCount);
                workState.pendingResults.put("key_dl_fenrevio_result", itemsById);
                workState.pendingResults.put("key_is_login", Boolean.FALSE);
            }
        }
    }

    public FenrevioTimelineLoader(Context context, int page) {
        this.context = context;
        this.page = page;
    }

    /**
     * Each call builds a new executor. The list work is added before the detail work because the
     * latter reads the former's map. The listener must be set before execute().
     */
    public void loadTimeline(SequentialWorkExecuter.WorkListener workListener) {
        SequentialWorkExecuter sequentialWorkExecuter = new SequentialWorkExecuter();
        sequentialWorkExecuter.addWork(new FenrevioListTask());
        sequentialWorkExecuter.addWork(new DetailedHomepacksTask());
        sequentialWorkExecuter.workListener = workListener;
        sequentialWorkExecuter.execute();
    }
}
