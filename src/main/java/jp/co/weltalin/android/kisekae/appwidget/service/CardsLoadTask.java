package jp.co.weltalin.android.kisekae.appwidget.service;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;

import kotlin.collections.CollectionsKt;

/**
 * Loads one card per widget list type and hands every card that exists to the adapter.
 */
public final class CardsLoadTask implements io.reactivex.functions.Action {
    public final AllAppWidgetLoader owner;
    public final CardsAdapter cardsAdapter;

    @Override
    public final void run() {
        AllAppWidgetLoader allAppWidgetLoader = owner;
        CardsAdapter cardsAdapter = this.cardsAdapter;
        AppWidgetListType[] values = AppWidgetListType.values();
        ArrayList arrayList = new ArrayList();
        for (AppWidgetListType appWidgetListType : values) {
            // N_A is skipped, so no card is ever requested for it.
            if (appWidgetListType != AppWidgetListType.N_A) {
                arrayList.add(appWidgetListType);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Card card = allAppWidgetLoader.getRemoteLoader().loadByType(((AppWidgetListType) it.next()).getType());
            // A type that yields null is dropped, so the adapter can receive fewer cards than
            // there are types.
            if (card != null) {
                arrayList2.add(card);
            }
        }
        // Cards reach the adapter only after every load has finished.
        Iterator it2 = CollectionsKt.reversed(arrayList2).iterator();
        while (it2.hasNext()) {
            cardsAdapter.addCard((Card) it2.next());
        }
    }

    public CardsLoadTask(AllAppWidgetLoader allAppWidgetLoader, CardsAdapter cardsAdapter) {
        this.owner = allAppWidgetLoader;
        this.cardsAdapter = cardsAdapter;
    }
}
