/*
 * Holds the display settings of an element tagged "display-options" as plain strings, each tied by
 * @Tag to an attribute name and a version number. Most fields carry version 1, iconstyle carries
 * 8, and display-shadow and label-color carry 16, so the fields differ in the version they are
 * tagged with. Every getter and setter reads or writes a single field with no checks or
 * conversion, so any unset field stays null.
 */
package com.quabevik.aqua.homepackxml;

@Tag(value = "display-options", version=1)
public class XDisplayOptions extends XItem {

	@Tag(value = "cycle", version = 1)
	private String cycle;

    /**
     * Tagged at version 16, like labelColor, unlike the version-1 fields around it.
     */
    @Tag(value = "display-shadow", version = 16)
    private String displayShadow;

	@Tag(value = "dock", version = 1)
	private String dock;

    /**
     * The only field tagged at version 8; its setter takes its value through a parameter named
     * style.
     */
    @Tag(value = "iconstyle", version = 8)
    private String iconstyle;

	@Tag(value = "indicator", version = 1)
	private String indicator;

	@Tag(value = "label", version = 1)
	private String label;

    @Tag(value = "label-color", version = 16)
    private String labelColor;

	@Tag(value = "statusbar", version = 1)
	private String statusbar;

	@Tag(value = "wallpaper", version = 1)
	private String wallpaper;


	public String getCycle() {
		return this.cycle;
	}

    public String getDisplayShadow() {
        return displayShadow;
    }

    public String getDock() {
		return dock;
	}

    public String getIconstyle() {
        return iconstyle;
    }

    public String getIndicator() {
		return indicator;
	}

	public String getLabel() {
		return label;
	}

    public String getLabelColor() {
        return labelColor;
    }

    public String getStatusbar() {
		return statusbar;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

    public void setDisplayShadow(String displayShadow) {
        this.displayShadow = displayShadow;
    }

    public void setDock(String dock) {
		this.dock = dock;
	}

    public void setIconstyle(String style) {
        this.iconstyle = style;
    }

    public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    /**
     * Stores whatever string is given, with no format check on the colour.
     */
    public void setLabelColor(String color) {
        this.labelColor = color;
    }

    public void setStatusbar(String statusbar) {
		this.statusbar = statusbar;
	}

	public void setWallpaper(String wallpaper) {
		this.wallpaper = wallpaper;
	}

}
