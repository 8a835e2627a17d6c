package com.quabevik.common.ui;

import app.widget.binding.PageableListSource;

import java.util.List;

/**
 * A fresh instance is used per load: curPage is set before getItemList runs, and totalPageCount is
 * read after it. It is a PageableListSource under its older names: curPage is pageIndex and
 * totalPageCount is pageCount.
 */
public abstract class PageableListLoadingCallback extends PageableListSource {
	
	public PageableListLoadingCallback() {
		this.pageCount = 0;
		this.pageIndex = 0;
	}
	
	public abstract List<PageableListItem> getItemList();

	@Override
	public List<PageableListItem> getItems() {
		return getItemList();
	}

	public void setCurPage(int curPage) {
		this.pageIndex = curPage;
	}
	public int getCurPage() {
		return pageIndex;
	}
	public void setTotalPageCount(int totalPageCount) {
		this.pageCount = totalPageCount;
	}
	public int getTotalPageCount() {
		return pageCount;
	}
}
