package com.quabevik.common.ui;

import java.util.List;

/**
 * A fresh instance is used per load: curPage is set before getItemList runs, and totalPageCount is
 * read after it.
 */
public abstract class PageableListLoadingCallback {
	private int totalPageCount;
	private int curPage;
	
	public PageableListLoadingCallback() {
		this.totalPageCount = 0;
		this.curPage = 0;
	}
	
	public abstract List<PageableListItem> getItemList();
	public void setCurPage(int curPage) {
		this.curPage = curPage;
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
}
