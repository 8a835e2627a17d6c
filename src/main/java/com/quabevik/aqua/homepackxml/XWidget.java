/*
 * Holds one widget entry of a homepack XML document: its cell, provider and provider version, an
 * extra string and preview geometry, each field tagged with an element name and version. The
 * accessors are plain except setExtra, which turns the text null into a real null.
 */
package com.quabevik.aqua.homepackxml;

@Tag(value = "widget", version = 1)
public class XWidget extends XItem {
    @Tag(value = "cell", version = 1)
    private String cell;

    @Tag(value = "provider", version = 1)
    private String provider;

    @Tag(value = "provider-version", version = 7)
    private String providerVersion;

    @Tag(value = "extra", version = 1)
    private String extra;

    @Tag(value = "preview", version = 1)
    private String preview;

    /**
     * The preview geometry fields are ints and read 0 until they are set.
     */
    @Tag(value = "preview-offset-x", version = 7)
    private int previewOffsetX;

    @Tag(value = "preview-offset-y", version = 7)
    private int previewOffsetY;

    @Tag(value = "preview-width", version = 7)
    private int previewWidth;

    @Tag(value = "preview-height", version = 7)
    private int previewHeight;

	public String getCell() {
		return cell;
	}

	public String getExtra() {
		return extra;
	}

	public String getPreview() {
		return preview;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public int getPreviewOffsetX() {
		return previewOffsetX;
	}

	public int getPreviewOffsetY() {
		return previewOffsetY;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public String getProvider() {
		return provider;
	}

	public String getProviderVersion() {
		return providerVersion;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	/**
	 * Only the exact four-letter string null is stored as a real null, so setExtra("null")
	 * followed by getExtra() returns null. Any other text, including "NULL", is kept as given,
	 * because equals is case-sensitive.
	 */
	public void setExtra(String extra) {
		if(extra != null && extra.equals("null"))
			extra = null;
		this.extra = extra;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public void setPreviewOffsetX(int previewOffsetX) {
		this.previewOffsetX = previewOffsetX;
	}

	public void setPreviewOffsetY(int previewOffsetY) {
		this.previewOffsetY = previewOffsetY;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setProviderVersion(String providerVersion) {
		this.providerVersion = providerVersion;
	}
}
