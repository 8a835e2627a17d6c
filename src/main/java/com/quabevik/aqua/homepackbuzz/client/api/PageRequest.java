package com.quabevik.aqua.homepackbuzz.client.api;

/**
 * A page of a paged request: zero-based page index and page size, optionally a sort key and
 * direction (sent as page.sort and page.sort.dir).
 */
public class PageRequest {
	public final int page;
	public final int size;
	public final String sort;
	public final String sortDir;

	public PageRequest(int page, int size) {
		this(page, size, null);
	}

	public PageRequest(int page, int size, String sort) {
		this(page, size, sort, null);
	}

	public PageRequest(int page, int size, String sort, String sortDir) {
		this.page = page;
		this.size = size;
		this.sort = sort;
		this.sortDir = sortDir;
	}

	public int getPage() {
		return page;
	}

	public int getSize() {
		return size;
	}

	public String getSort() {
		return sort;
	}

	public String getSortDir() {
		return sortDir;
	}
}
