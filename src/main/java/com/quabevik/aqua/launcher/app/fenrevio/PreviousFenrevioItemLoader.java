package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;

import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the previous fenrevio items and drops those already in the workspace. It then filters the
 * rest through four sequence steps. Returns null when the source returns null.
 */
public final class PreviousFenrevioItemLoader implements Callable {
    public final Workspace workspace;
    public final Context context;
    public final PreviousItemSource extractor;

    @Override
    public final Object call() throws IOException, XmlPullParserException {
        Collection<PreviousItem> items = extractor.loadItems(context);
        List list;
        if (items != null) {
            if (workspace != null) {
                // collect the items that already exist in the workspace and drop them
                ArrayList overlayItems = new ArrayList<>();
                for (PreviousItem item : items) {
                    // Only ContentComparable items are matched against the workspace. All other
                    // items are kept.
                    if (!(item instanceof ContentComparable)) {
                        continue;
                    }
                    // Matches are collected into overlayItems and removed after the loop, so items
                    // is not changed while it is being iterated.
                    ModelTreeUtil.traverse(workspace, new DuplicateItemRemover(item, overlayItems));
                }
                // This changes the collection from loadItems in place, so that collection must
                // support removeAll.
                items.removeAll(overlayItems);
                overlayItems.clear();
            }
            // A lazy sequence with four filter steps (this package's predicate objects), turned into a list only at the end.
            list = SequencesKt.toList(SequencesKt.filter(SequencesKt.filter(SequencesKt.filter(SequencesKt.filter(CollectionsKt.asSequence(items),
                    IsPreviousItem.INSTANCE),
                    IsNotInFolderItem.INSTANCE),
                    ContainerHasChildren.INSTANCE),
                    HasItemPage.INSTANCE));
        } else {
            list = null;
        }

        return list;
    }

    public PreviousFenrevioItemLoader(PreviousItemSource extractor, Context context, Workspace workspace) {
        this.extractor = extractor;
        this.context = context;
        this.workspace = workspace;
    }
}
