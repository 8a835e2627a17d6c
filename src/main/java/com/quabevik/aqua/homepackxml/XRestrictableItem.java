package com.quabevik.aqua.homepackxml;

/**
 * A restrictable item, named by its uri.
 */
@Tag(value = "item", version = 13)
public class XRestrictableItem extends XItem {
	@Tag(value = "uri", version = 13)
	private String uri;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
