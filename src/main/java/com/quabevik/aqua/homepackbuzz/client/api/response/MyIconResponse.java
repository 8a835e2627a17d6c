/*
 * Jackson fills six primitive fields through the setters, so none of them can be null; a missing
 * prohibited flag reads as false.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A my-icon of a fenrevio as the theme service answers it. Absent numbers stay 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyIconResponse {
	private long id;
	/**
	 * An int code kept as the service sends it; this class does not interpret it.
	 */
	private int type;
	/**
	 * dpi, width and height are taken as given; nothing here checks their range or that they are
	 * positive.
	 */
	private int dpi;
	private int width;
	private int height;
	private boolean prohibited;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isProhibited() {
		return prohibited;
	}

	public void setProhibited(boolean prohibited) {
		this.prohibited = prohibited;
	}
}
