package com.quabevik.aqua.launcher.model;

import android.graphics.drawable.Drawable;

/**
 * An item that can stand in for an app or widget that is not installed (a "fake" item from a
 * theme), carrying the FakeItemData to show and install it.
 */
public interface FakeableItem {
    long getId();

    FakeItemData getFakeData();

    void setFakeData(FakeItemData fakeData);

    boolean isFake();

    Drawable getFakeIcon();

    long getParentFenrevioId();

    void setParentFenrevioId(long parentFenrevioId);
}
