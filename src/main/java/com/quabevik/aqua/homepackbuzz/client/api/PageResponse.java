/*
 * A generic page that Jackson fills from a paged answer, where T is the item type and content
 * holds the items of this page only. Fields absent from the JSON keep their defaults: content
 * stays null, the numbers stay 0, and first and last stay false.
 */
package com.quabevik.aqua.homepackbuzz.client.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a paged answer of the theme service: the items of the page and where the page
 * stands (zero-based number, page size, total pages and items).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse<T> {
	private List<T> content;
	/**
	 * Zero-based, so the first page is 0 and the last is totalPages - 1.
	 */
	private int number;
	private int size;
	/**
	 * Can be less than size; for example, with 45 items and a size of 20, totalPages is 3 and page
	 * 2 holds 5 items.
	 */
	private int numberOfElements;
	private int totalPages;
	/**
	 * A long, so the total over all pages can exceed the int range.
	 */
	private long totalElements;
	private boolean first;
	private boolean last;

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}

	public void setNumberOfElements(int numberOfElements) {
		this.numberOfElements = numberOfElements;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(long totalElements) {
		this.totalElements = totalElements;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
