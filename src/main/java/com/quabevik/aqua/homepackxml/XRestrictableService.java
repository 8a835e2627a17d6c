package com.quabevik.aqua.homepackxml;

/**
 * A service whose content can be restricted: the uri scheme it serves and its url.
 */
@Tag(value = "service", version = 13)
public class XRestrictableService extends XItem {
	@Tag(value = "scheme", version = 13)
	private String scheme;

	@Tag(value = "url", version = 13)
	private String url;

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
