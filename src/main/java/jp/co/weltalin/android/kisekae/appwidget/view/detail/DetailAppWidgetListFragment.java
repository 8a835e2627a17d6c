package jp.co.weltalin.android.kisekae.appwidget.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.WidgetListClickListener;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType;
import com.quabevik.aqua.launcher.buzzhome.R;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.service.AllAppWidgetLoader;
import logging.AppWidgetLogger;
import logging.ErrorLogger;

/**
 * Every item of one card: the card given to show(), or the widget service's card of the type
 * given to newInstance() (then it is the activity's only page, and back finishes it). The user's
 * own card has a button to create a new widget.
 */
public final class DetailAppWidgetListFragment extends Fragment {
    public static final Companion companion = new Companion();

    public final AppWidgetLogger logger = new AppWidgetLogger();
    private final DetailListAdapter adapter = new DetailListAdapter();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static final class Companion {
        /** Shows the card's detail list over the widget list; back returns to it. */
        public void show(FragmentManager manager, Card card) {
            DetailAppWidgetListFragment fragment = new DetailAppWidgetListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("card", card);
            fragment.setArguments(arguments);
            manager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        }

        public Fragment newInstance(Context context, AppWidgetListType type) {
            DetailAppWidgetListFragment fragment = new DetailAppWidgetListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("type", type.getType());
            arguments.putBoolean("back_to_finish", true);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_widget_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = view.getContext();
        UltTracker.logViewForType(context, AppWidgetLogger.pageType);
        RecyclerView itemsView = view.findViewById(R.id.items);
        itemsView.setLayoutManager(new GridLayoutManager(context, 2));
        itemsView.setAdapter(adapter);
        TextView titleView = view.findViewById(R.id.error_text);
        titleView.setOnClickListener(new IconEditClickListener(logger, this, 8));
        View createButton = view.findViewById(R.id.button_create_new);
        createButton.setOnClickListener(new WidgetListClickListener(logger, this, view, 1));
        View progress = view.findViewById(R.id.progress);
        Bundle arguments = getArguments();
        Card card = arguments == null ? null : (Card) arguments.getSerializable("card");
        if (card != null) {
            progress.setVisibility(View.GONE);
            showCard(card, titleView, createButton);
            return;
        }
        String type = arguments == null ? null : arguments.getString("type");
        if (type == null) return;
        AllAppWidgetLoader loader = AllAppWidgetLoader.Companion.make(context, true);
        disposables.add(Maybe.fromCallable(() -> loader.getRemoteLoader().loadByType(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> progress.setVisibility(View.GONE))
                .subscribe(loaded -> showCard(loaded, titleView, createButton), ErrorLogger::log));
    }

    private void showCard(Card card, TextView titleView, View createButton) {
        titleView.setText(card.getTitle());
        createButton.setVisibility(card.getEditable() ? View.VISIBLE : View.GONE);
        adapter.items.clear();
        adapter.items.addAll(card.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
