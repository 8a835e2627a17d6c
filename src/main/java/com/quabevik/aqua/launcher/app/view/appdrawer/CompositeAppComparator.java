/*
 * Orders drawer apps and folders by title: both the app comparison and the folder comparison go to
 * one shared TitleComparator.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import app.cache.TitleComparator;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

public class CompositeAppComparator extends AbsItemComparator {
    /**
     * Created once per comparator and reused for every comparison; it is public and not final, so
     * another TitleComparator can be put in its place.
     */
    public TitleComparator comparator = new TitleComparator();

    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareApps(ApplicationItem applicationItem, ApplicationItem applicationItem2) {
        return this.comparator.compare(applicationItem, applicationItem2);
    }

    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareFolders(Folder folder, Folder folder2) {
        return this.comparator.compare(folder, folder2);
    }
}
