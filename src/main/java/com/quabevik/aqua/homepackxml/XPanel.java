/*
 * Holds a panel's text settings as tagged sub-elements, and only widgets, shortcuts, folders and
 * built-in widgets can be its children.
 */
package com.quabevik.aqua.homepackxml;

@Children({XWidget.class, XShortcut.class, XFolder.class, XBuiltInWidget.class})
@Tag(value="panel", version=1)
public class XPanel extends XItemContainer {
	@Tag(value="screenshot", version=1)
	private String screenshot;
	
	@Tag(value="grid", version=1)
	private String grid;
	
	@Tag(value="background", version=1)
	private String background;

	// inmargin and outmargin are written only when versionMax is 3 or higher; margin is written
	// from version 1.
	@Tag(value="inmargin", version=3)
	private String inmargin;

	@Tag(value="outmargin", version=3)
	private String outmargin;
	
	@Tag(value="margin", version=1)
	@Deprecated 
	private String margin;
	
	@Override
	public void addChild(XItem child) {
		// Null fails these tests too and throws, while the base class ignores it.
		if (!(child instanceof XWidget
				|| child instanceof XShortcut
				|| child instanceof XFolder
				|| child instanceof XBuiltInWidget)) {
			throw new RuntimeException();
		}
		
		super.addChild(child);
	}

	public String getBackground() {
		return background;
	}
	
	public String getGrid() {
		return grid;
	}
	
	public String getInMargin() {
		return inmargin;
	}
	
	@Deprecated
	public String getMargin() {
		return margin;
	}
	
	public String getOutMargin() {
		return outmargin;
	}
	
	public String getScreenshot() {
		return screenshot;
	}

	public void setBackground(String background) {
		this.background = background;
	}
	
	public void setGrid(String grid) {
		this.grid = grid;
	}
	
	public void setInMargin(String margin) {
		this.inmargin = margin;
	}

	@Deprecated
	public void setMargin(String margin) {
		this.margin = margin;
	}
	
	public void setOutMargin(String margin) {
		this.outmargin = margin;
	}
	
	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
}
