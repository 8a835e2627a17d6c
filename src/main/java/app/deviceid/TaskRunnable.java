/*
 * Runs one of four deferred tasks chosen by kind. Kind 0 asks the web view's client to handle a
 * cancelled load for that view. Kind 1 reads group ids and, when there are any, requests their
 * details with screenshots. It then blocks on the board request, keeps the usable groups and
 * copies them. It stores the copies in the wizard state's categoryGroups, sorted by a comparator
 * given a group name from the install referrer. Kind 2 restores removed items and refreshes the
 * outer list; kind 3 clears a loading flag, refreshes the adapter and requests a refresh from the
 * view model.
 */
package app.deviceid;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.GroupNameComparator;
import com.quabevik.aqua.launcher.app.brinelor.FenrevioEntry;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorState;
import com.quabevik.aqua.launcher.app.brinelor.WizardState;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.LocalWidgetListService;
import com.quabevik.common.util.TimberLog;

import app.function.ThrowingRunnable;
import app.referrer.Referrer;

import logging.ErrorLogger;
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;

import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import jp.co.weltalin.android.kisekae.data.api.Api;
import jp.co.weltalin.android.kisekae.data.api.board.model.Group;
import jp.co.weltalin.android.kisekae.data.api.board.model.GroupItem;
import jp.co.weltalin.android.kisekae.data.api.board.model.GroupList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

import org.json.JSONException;

/**
 * One runnable type for several unrelated tasks. kind picks the branch, and target must be the
 * type that branch casts to, or a ClassCastException is thrown. Kinds above 3 do nothing (the call
 * cancel of a colour-filter binder, whose class exists nowhere and which nothing creates, is left out).
 */
public final class TaskRunnable implements ThrowingRunnable {
    public final int kind;

    /**
     * Not checked at construction: a target of the wrong type fails only when run reaches that
     * branch's cast.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The access token was refreshed after an unauthorized page: every window loads
                // again with the new token.
                HomepackbuzzWebView webView = (HomepackbuzzWebView) this.target;
                webView.homepackbuzzWebViewClient.onLoadCancelled(webView);
                break;
            }
            case 1: {
                BrineLorState target = (BrineLorState) this.target;
                // A null target fails here, before any request is made.
                Objects.requireNonNull(target);
                // Starting from an empty list lets a JSONException while reading ids skip the
                // detail request instead of ending the task.
                Collection homepacks = EmptyList.INSTANCE;
                try {
                    homepacks = target.getHelper().getGroupIds();
                } catch (JSONException e) {
                    ErrorLogger.logError(e);
                }
                if (!homepacks.isEmpty()) {
                    // This request runs on the calling thread, and only when at least one fenrevio
                    // id was read.
                    DetailedFenrevioListResponse allDetail = ((DefaultHomepackbuzzClientApi) LauncherApplication.HomeSettingsHelper.requireInstance()
                            .getHomepackbuzzClient().getApi()).getDetailedFenrevio(homepacks, "screenshots");
                    if (!allDetail.isEmpty()) {
                        WizardState wrapper = target.getBrineLorModel();

                        ArrayList<FenrevioEntry> data = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allDetail, 10));
                        for (DetailedFenrevioResponse item : allDetail) {
                            ArrayList<String> screenshots = new ArrayList<>();
                            ArrayList<Long> ids = new ArrayList<>();
                            Iterable screenshotResponses = item.getScreenshots();
                            // A null screenshot list or url fails these checks and throws out of
                            // run, so the board step below is skipped.
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(screenshotResponses, "it.screenshots");
                            for (FenrevioTimelineScreenshotResponse ss : (Iterable<FenrevioTimelineScreenshotResponse>) screenshotResponses) {
                                String url = ss.getUrl();
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "ss.url");
                                screenshots.add(url);
                                ids.add(Long.valueOf(ss.getId()));
                            }
                            data.add(new FenrevioEntry(item.getId(), screenshots, ids, "category"));
                        }
                        Objects.requireNonNull(wrapper);
                    }
                }
                // The board request is made on every kind 1 run, whether or not any group ids were
                // read above.
                io.reactivex.Single<GroupList> call = Api.getBoardApi().getBoardData();
                Objects.requireNonNull(call);
                Iterator<GroupItem> iter = null;
                // Blocks until the board data or an error arrives. A failed board request
                // throws out of the whole task, so referrer parsing and category grouping are
                // skipped; an interrupt disposes the request first.
                {
                    GroupList grouplist = call.blockingGet();
                    // A null result skips all grouping and leaves categoryGroups as it was.
                    if (grouplist != null) {

                        Iterable groups = grouplist.getGroups();

                        ArrayList<GroupItem> filtered = new ArrayList<>();
                        iter = groups.iterator();
                        while (iter.hasNext()) {
                            GroupItem element = iter.next();
                            Group group = element.getGroup();
                            boolean include = true;
                            // Because && binds tighter than ||, a group is dropped only when it is
                            // null, or when its board id and category id are both empty and its
                            // type is not "hot". A group with empty ids and type "hot" stays, and
                            // so does any group with a board id.
                            if (group == null || group.getBoardId().length() <= 0
                                    && group.getCategoryId().length() <= 0
                                    && !kotlin.jvm.internal.Intrinsics.areEqual(group.getType(), "hot")) {
                                include = false;
                            }
                            if (include) {
                                filtered.add(element);
                            }
                        }

                        WizardState wrapper = target.getBrineLorModel();

                        // getGroup() is never null here because null groups were filtered out, and
                        // each kept group is copied field by field.
                        ArrayList<Group> data2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                        for (GroupItem item2 : filtered) {
                            data2.add(new Group(item2.getGroup().getId(), item2.getGroup().getName(), item2.getGroup().getDisplayName(), item2.getGroup().getUrl(), item2.getGroup().getType(), item2.getGroup().getBoardId(), item2.getGroup().getCategoryId(), item2.getGroup().getUserName()));
                        }

                        // The stored install referrer value is read through the application
                        // context on each run.
                        String value = LauncherPrefsKeys.ReferrerPrefs.installReferrer.getValue(
                                LauncherApplication.HomeSettingsHelper.requireInstance().getApplicationContext());
                        // The referrer's parsers run in its constructor; the params of the parser that
                        // decided (or of the last one run) are used below.
                        Map<String, String> params = new Referrer(value).params;

                        String group = "";

                        // Only a utm_term of exactly two dash-separated parts starting with
                        // default_group sets the name. "default_group-sports" gives "sports",
                        // while "default_group-a-b" splits into three parts and leaves the name
                        // empty.
                        String term = params.get("utm_term");
                        String[] items;
                        if (term != null && (items = term.split("-")).length == 2 && items[0].equals("default_group")) {
                            group = items[1];
                        }

                        // The sorted copy replaces categoryGroups; the comparator gets the chosen
                        // name, or an empty string when utm_term gave none.
                        wrapper.categoryGroups = CollectionsKt.sortedWith(data2, new GroupNameComparator<>(group));

                    }
                }
                break;
            }
            case 2: {
                OrderedListAdapter.RemovalSession session = (OrderedListAdapter.RemovalSession) this.target;
                // Items are restored before notifyDataSetChanged so the redraw sees them in the
                // list.
                session.restoreItems();
                session.outer.notifyDataSetChanged();
                break;
            }
            case 3: {
                LocalWidgetListService service = (LocalWidgetListService) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "this$0");
                // The loading flag is cleared before the refresh is requested.
                service.loading.set(false);
                service.adapter.notifyDataSetChanged();
                service.viewModel.requestRefresh();
                break;
            }
        }
    }

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
