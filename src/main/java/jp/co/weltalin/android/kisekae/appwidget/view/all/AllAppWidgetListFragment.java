package jp.co.weltalin.android.kisekae.appwidget.view.all;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brirozo.ActionClickListener;
import app.common.AsyncLoadTask;
import app.quasalio.UltTracker;

import com.quabevik.appwidget.BackgroundTask;
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter;
import com.quabevik.aqua.launcher.buzzhome.R;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.service.AllAppWidgetLoader;
import jp.co.weltalin.android.kisekae.appwidget.service.CardsLoadTask;
import kotlin.collections.CollectionsKt;
import logging.ErrorLogger;
import logging.ListLogger;

/**
 * The add-widget screen's list of cards. With "only_built_in" it lists the widgets and shortcuts
 * installed on the phone; else the widget service's cards by type, with the user's own widgets
 * (the editable card) first, and a button to create a new one.
 */
public final class AllAppWidgetListFragment extends Fragment {
    /** Request code of the configure screen opened from here. */
    public static final int requestCode = 12;

    public final ListLogger logger = new ListLogger();
    public final CardsAdapter cardsAdapter = new CardsAdapter();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AllAppWidgetLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_widget_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = view.getContext();
        UltTracker.logViewForType(context, ListLogger.pageType);
        boolean onlyBuiltIn = getArguments() != null && getArguments().getBoolean("only_built_in");
        loader = AllAppWidgetLoader.Companion.make(context, !onlyBuiltIn);
        RecyclerView itemsView = view.findViewById(R.id.items);
        itemsView.setLayoutManager(new LinearLayoutManager(context));
        View progress = view.findViewById(R.id.progress);
        view.findViewById(R.id.error_text).setVisibility(View.GONE);
        View createButton = view.findViewById(R.id.button_create_new);
        createButton.setVisibility(onlyBuiltIn ? View.GONE : View.VISIBLE);
        createButton.setOnClickListener(new ActionClickListener(this, view, 13));
        // The cards are filled in off the main thread before the list is given them.
        disposables.add(Completable.fromAction(onlyBuiltIn
                        ? () -> {
                            for (Card card : CollectionsKt.reversed(loader.loadCards())) cardsAdapter.addCard(card);
                        }
                        : new CardsLoadTask(loader, cardsAdapter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    progress.setVisibility(View.GONE);
                    itemsView.setAdapter(cardsAdapter);
                    new BackgroundTask(cardsAdapter, 8).run();
                    if (!onlyBuiltIn) {
                        // The user's own widgets come first; an empty card is not shown.
                        disposables.add(Maybe.fromCallable(new AsyncLoadTask(loader, context, 8))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SettingsCallbackRouter(cardsAdapter, 20), ErrorLogger::log));
                    }
                }, ErrorLogger::log));
    }

    /** Opens the widget configure screen; its result comes back here under requestCode. */
    public void startWidgetConfig(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Loads the user's own widgets again into the card at index (it is added there when it was empty before). */
    public void reloadCard(int index) {
        Context context = getContext();
        if (context == null || loader == null) return;
        disposables.add(Maybe.fromCallable(new AsyncLoadTask(loader, context, 8))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(card -> {
                    Card reloaded = (Card) card;
                    if (index < cardsAdapter.cards.size() && cardsAdapter.cards.get(index).getEditable()) {
                        cardsAdapter.cards.set(index, reloaded);
                    } else if (!reloaded.getItems().isEmpty()) {
                        cardsAdapter.cards.add(index, reloaded);
                    }
                    cardsAdapter.notifyDataSetChanged();
                }, ErrorLogger::log));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AllAppWidgetListFragment.requestCode) reloadCard(0);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
