/*
 * A JSON-bound bean describing one animated icon: ids, type, dpi, size and a prohibition flag.
 * Unknown properties are skipped.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AnimatedMyIconResponse {

	/**
	 * All numeric fields are primitives, so any value missing from the JSON stays 0.
	 */
	private long id;
	private long originalFenrevioId;
	private long myIconId;
	private int type;
	private int dpi;
	private int width;
	private int height;
	/**
	 * With isProhibited() and setProhibited as accessors, the bean property and its JSON key are
	 * "prohibited". A missing value leaves false.
	 */
	private boolean isProhibited = false;
	
	public int getDpi() {
		return dpi;
	}
	public int getHeight() {
		return height;
	}
	public long getId() {
		return id;
	}
	public long getMyIconId() {
		return myIconId;
	}
	public long getOriginalFenrevioId() {
		return originalFenrevioId;
	}
	public int getType() {
		return type;
	}
	public int getWidth() {
		return width;
	}
	public boolean isProhibited() {
		return isProhibited;
	}
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setMyIconId(long myIconId) {
		this.myIconId = myIconId;
	}
	public void setOriginalFenrevioId(long originalFenrevioId) {
		this.originalFenrevioId = originalFenrevioId;
	}
	public void setProhibited(boolean isProhibited) {
		this.isProhibited = isProhibited;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
