/*
 * Base for list sources: subclasses supply the whole item list through getItemList, and callers
 * read page counters that stay zero until set.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import java.util.List;

public abstract class PageLoadingCallback {
    private int totalPageCount = 0;
    private int curPage = 0;

    public void setCurPage(int page) {
        curPage = page;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public abstract List<WallpaperItem> getItemList();
}
