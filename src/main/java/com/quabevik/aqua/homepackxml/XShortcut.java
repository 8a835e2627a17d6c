/*
 * Holds one shortcut entry of a homepack XML document as plain strings and ints, with a getter and
 * setter for each field and no checks or conversions. The @Tag on the class and on each field
 * gives an element name and a version number. No code here reads or writes XML; the class only
 * stores values. Most fields carry version 1, while component-version and the four preview
 * geometry fields carry 7 and custom-animated-icon carries 14.
 */
package com.quabevik.aqua.homepackxml;

@Tag(value = "shortcut", version = 1)
public class XShortcut extends XItem {
    @Tag(value = "cell", version = 1)
    private String cell;

    @Tag(value = "intent", version = 1)
    private String intent;

    @Tag(value = "system-app-kind", version = 1)
    private String systemAppKind;

    @Tag(value = "component", version = 1)
    private String component;

    /**
     * Kept beside component as a separate string; nothing here ties the two together, so setting
     * one leaves the other as it was.
     */
    @Tag(value = "component-version", version = 7)
    private String componentVersion;

    /**
     * Original and custom values are stored side by side for icon, title and intent. No getter
     * falls back from one to the other, so a caller choosing between them must do it itself.
     */
    @Tag(value = "original-icon", version = 1)
    private String originalIcon;

    @Tag(value = "original-title", version = 1)
    private String originalTitle;

    @Tag(value = "title-color", version = 1)
    private String titleColor;

    /**
     * Separate from customIcon; both can be set at once, and nothing here gives either one
     * priority.
     */
    @Tag(value = "custom-animated-icon", version = 14)
    private String customAnimatedIcon;

    @Tag(value = "custom-icon", version = 1)
    private String customIcon;

    @Tag(value = "custom-intent", version = 1)
    private String customIntent;

    @Tag(value = "custom-title", version = 1)
    private String customTitle;

    @Tag(value = "scale-mode", version = 1)
    private String scaleMode;

    @Tag(value = "preview", version = 1)
    private String preview;

    /**
     * The preview geometry is held in ints, so an entry whose offsets and sizes were never set
     * reads 0 for each of them.
     */
    @Tag(value = "preview-offset-x", version = 7)
    private int previewOffsetX;

    @Tag(value = "preview-offset-y", version = 7)
    private int previewOffsetY;

    @Tag(value = "preview-width", version = 7)
    private int previewWidth;

    @Tag(value = "preview-height", version = 7)
    private int previewHeight;

    /**
     * Held as a string, not a boolean, so whatever text was stored comes back unchanged from
     * getLabelShown.
     */
    @Tag(value = "label-shown", version = 1)
    private String labelShown;

	public String getCell() {
		return cell;
	}

	public String getComponent() {
		return component;
	}

	public String getComponentVersion() {
		return componentVersion;
	}

	public String getCustomAnimatedIcon() {
		return customAnimatedIcon;
	}

	public String getCustomIcon() {
		return customIcon;
	}

	public String getCustomIntent() {
		return customIntent;
	}

	public String getCustomTitle() {
		return customTitle;
	}

	public String getIntent() {
		return intent;
	}

	public String getLabelShown() {
		return labelShown;
	}

	public String getOriginalIcon() {
		return originalIcon;
	}

	public String getOriginalTitle() {
		return originalTitle;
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

	public String getScaleMode() {
		return scaleMode;
	}

	public String getSystemAppKind() {
		return systemAppKind;
	}

	public String getTitleColor() {
		return titleColor;
	}

	/**
	 * Setters store their argument as is, including null or an empty string; unlike
	 * XWidget.setExtra, none of them normalizes a value.
	 */
	public void setCell(String cell) {
		this.cell = cell;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}

	public void setCustomAnimatedIcon(String customAnimatedIcon) {
		this.customAnimatedIcon = customAnimatedIcon;
	}

	public void setCustomIcon(String customIcon) {
		this.customIcon = customIcon;
	}

	public void setCustomIntent(String customIntent) {
		this.customIntent = customIntent;
	}

	public void setCustomTitle(String customTitle) {
		this.customTitle = customTitle;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setLabelShown(String labelShown) {
		this.labelShown = labelShown;
	}

	public void setOriginalIcon(String originalIcon) {
		this.originalIcon = originalIcon;
	}

	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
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

	public void setScaleMode(String scaleMode) {
		this.scaleMode = scaleMode;
	}

	public void setSystemAppKind(String systemAppKind) {
		this.systemAppKind = systemAppKind;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
}
