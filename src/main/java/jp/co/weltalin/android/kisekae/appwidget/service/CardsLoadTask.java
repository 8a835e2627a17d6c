/*
 * Builds a set of cards as an RxJava Action. run asks the owner's remote loader for one card per
 * list type, then pushes the loaded cards into the shared CardsAdapter. Nothing is returned, so
 * the adapter is the only output.
 */
package jp.co.weltalin.android.kisekae.appwidget.service;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;

import kotlin.collections.CollectionsKt;

public final class CardsLoadTask implements io.reactivex.functions.Action {
    public final AllAppWidgetLoader owner;
    public final CardsAdapter cardsAdapter;

    @Override
    public final void run() {
        // N_A is left out so the loader is asked only for real types, and the rest keep their enum
        // declaration order.
        ArrayList types = new ArrayList();
        for (AppWidgetListType appWidgetListType : AppWidgetListType.values()) {
            if (appWidgetListType != AppWidgetListType.N_A) {
                types.add(appWidgetListType);
            }
        }
        ArrayList cards = new ArrayList();
        Iterator typeIterator = types.iterator();
        while (typeIterator.hasNext()) {
            Card card = owner.getRemoteLoader().loadByType(((AppWidgetListType) typeIterator.next()).getType());
            // A type with no card gives null and is dropped, so the adapter can receive fewer
            // cards than there are types.
            if (card != null) {
                cards.add(card);
            }
        }
        // Cards are added in reverse load order: with types A, B, C where B gives null, the
        // adapter receives C, then A.
        Iterator cardIterator = CollectionsKt.reversed(cards).iterator();
        while (cardIterator.hasNext()) {
            cardsAdapter.addCard((Card) cardIterator.next());
        }
    }

    public CardsLoadTask(AllAppWidgetLoader allAppWidgetLoader, CardsAdapter cardsAdapter) {
        this.owner = allAppWidgetLoader;
        this.cardsAdapter = cardsAdapter;
    }
}
