package com.quabevik.aqua.launcher.app.myicon.showcase;

/**
 * A downloaded theme (homepack) in an icon list page; removing it deletes the download on the
 * theme service by its id.
 */
public class FenrevioItem implements IconItem {
    public final long id;

    public FenrevioItem(long id) {
        this.id = id;
    }
}
