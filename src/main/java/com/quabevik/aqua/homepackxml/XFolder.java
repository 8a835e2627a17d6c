package com.quabevik.aqua.homepackxml;

@Tag(value = "folder", version=1)
@Children({XShortcut.class})
public class XFolder extends XItemContainer {

	// Tagged at version 14, the highest of this class's fields, next to the version-1 bgIcon.
	@Tag(value = "bg-animated-icon", version = 14)
	private String bgAnimatedIcon;

	@Tag(value = "bg-icon", version = 1)
	private String bgIcon;

    @Tag(value = "cell", version = 1)
    private String cell;

    @Tag(value = "folder-type", version = 12)
    private String folderType;

    @Tag(value = "label-shown", version = 1)
    private String labelShown;

    @Tag(value = "preview", version = 2)
    private String preview;

    // The four preview-* int fields are all tagged at version 7 and hold raw numbers with no
    // bounds applied.
    @Tag(value = "preview-height", version = 7)
    private int previewHeight;

    @Tag(value = "preview-offset-x", version = 7)
    private int previewOffsetX;

    @Tag(value = "preview-offset-y", version = 7)
    private int previewOffsetY;

    @Tag(value = "preview-width", version = 7)
    private int previewWidth;

	@Tag(value = "scale-mode", version = 2)
	private String scaleMode;

	@Tag(value = "title", version = 1)
	private String title;


	public String getBgAnimatedIcon() {
		return this.bgAnimatedIcon;
	}

	public String getBgIcon() {
		return this.bgIcon;
	}

    public String getCell() {
        return cell;
    }

    public String getFolderType() {
        return folderType;
    }

    public String getLabelShown() {
        return labelShown;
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
		return this.scaleMode;
	}

	public String getTitle() {
		return title;
	}

	public void setBgAnimatedIcon(String icon) {
		this.bgAnimatedIcon = icon;
	}

	public void setBgIcon(String icon) {
		this.bgIcon = icon;
	}

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setFolderType(String type) {
        this.folderType = type;
    }

    public void setLabelShown(String shown) {
        this.labelShown = shown;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPreviewHeight(int height) {
        this.previewHeight = height;
    }

    // The parameter is named width but the value is stored as the x offset; setPreviewOffsetY does
    // the same for the y offset.
    public void setPreviewOffsetX(int width) {
        this.previewOffsetX = width;
    }

    public void setPreviewOffsetY(int width) {
        this.previewOffsetY = width;
    }

    public void setPreviewWidth(int width) {
        this.previewWidth = width;
    }

	public void setScaleMode(String mode) {
		this.scaleMode = mode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
