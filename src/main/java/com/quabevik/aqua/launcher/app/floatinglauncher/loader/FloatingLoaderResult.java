/*
 * Pairs one page of floating theme list items with the total page count reported by their source;
 * both are fixed at construction.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;

import java.util.List;

public class FloatingLoaderResult {
	private final int totalPageCount;
	private final List<FloatingListThemeItem> itemList;

	public FloatingLoaderResult(int totalPageCount, List<FloatingListThemeItem> itemList) {
		this.totalPageCount = totalPageCount;
		this.itemList = itemList;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public List<FloatingListThemeItem> getItemList() {
		return itemList;
	}

}
