/*
 * Handles search bar values for a controller, and mode chooses the handler. Mode 0 takes a fetched
 * word result; with no words it falls back to the controller's own search text. Otherwise, when no
 * timer is running, it starts one that every five seconds maps the result to an item and hands it,
 * on the main thread, to a new mode 1 instance. Mode 1 puts that item's title in the search field,
 * animating the old text out when some is shown. The controller's disposable is the shared state
 * that keeps only one timer running.
 */
package app.search2;

import android.widget.TextView;

import androidx.room.e_2;

import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableInterval;
import io.reactivex.internal.operators.observable.ObservableMap;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.function.ValueConsumer;

import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import jp.co.weltalin.android.saloon.util.BuzzWordItem;

import kotlin.text.StringsKt;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;

import search.BuzzWordResult;

public final class WordTitleConsumer implements ValueConsumer {
    public final int mode;
    public final SearchBarController owner;

    public WordTitleConsumer(SearchBarController searchBarController, int mode) {
        this.mode = mode;
        this.owner = searchBarController;
    }

    // Mode 0 handles a fetched result list, any other mode shows a single word.
    @Override
    public final void accept(Object obj) {
        if (this.mode == 0) {
            SearchBarController searchBarController = this.owner;
            BuzzWordResult buzzWordResult = (BuzzWordResult) obj;
            Objects.requireNonNull(searchBarController);
            Collection<BuzzWordItem> collection = buzzWordResult.getBuzzWords();
            if (collection == null || collection.isEmpty()) {
                searchBarController.subscribeSearchText();
            } else if (searchBarController.disposable.isDisposed()) {
                TimeUnit unit = TimeUnit.SECONDS;
                Scheduler scheduler = Schedulers.computation();
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(scheduler, "scheduler is null");
                // Zero initial delay and a five-second period, so the first word follows at once
                // and then one every 5 s.
                Observable observable = new ObservableInterval(Math.max(0L, 0L), Math.max(0L, 5L), unit, scheduler).subscribeOn(Schedulers.io());
                SettingsCallbackRouter callbackRouter = new SettingsCallbackRouter(buzzWordResult, 6);
                // Storing the subscription is what makes the check above see a running timer when
                // the next result arrives.
                searchBarController.disposable = new ObservableMap<>(observable, callbackRouter).observeOn(AndroidSchedulers.mainThread()).subscribe(new WordTitleConsumer(searchBarController, 1), e_2.P, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }
        } else {
            SearchBarController searchBarController2 = this.owner;
            BuzzWordItem buzzWordItem = (BuzzWordItem) obj;
            Intrinsics.checkNotNullParameter(searchBarController2, "this$0");
            String title = buzzWordItem.getTitle();
            // Null titles, and titles rejected by StringsKt.isBlank, leave the displayed text unchanged.
            if (title != null && !StringsKt.isBlank(title)) {
                TextView textView = searchBarController2.searchTextView;
                CharSequence text;
                if (textView != null) {
                    text = textView.getText();
                } else {
                    text = null;
                }
                // With no text view, or text StringsKt.isBlank matches, the title is set at once; otherwise
                // the old text animates out first.
                if (text == null || StringsKt.isBlank(text)) {
                    TextView textView2 = searchBarController2.searchTextView;
                    if (textView2 != null) {
                        textView2.setText(title);
                    }
                } else {
                    PlaceholderViews placeholderViews = searchBarController2.placeholderViews;
                    // The listener is attached before the animation starts, so it is in place
                    // while the outgoing animation runs; it carries the new title.
                    placeholderViews.outAnimation.setAnimationListener(new PlaceholderAnimationListener(placeholderViews, title));
                    TextView textView3 = placeholderViews.searchText;
                    if (textView3 != null) {
                        textView3.startAnimation(placeholderViews.outAnimation);
                    }
                }
            }
        }
    }
}
