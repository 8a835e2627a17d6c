/*
 * Workspace node that keeps one desktop, one dock and one display-options child, each mirrored in
 * a typed field beside the child list of XItemContainer. Adding a child of one of these types
 * first removes the one already held, so the fields and the list stay in step.
 */
package com.quabevik.aqua.homepackxml;

@Tag(value = "workspace", version = 1)
@Children({XDesktop.class, XDock.class, XDisplayOptions.class})
public class XWorkspace extends XItemContainer {
	private XDesktop desktop;
	private XDock dock;
	private XDisplayOptions displayOptions;
	
	@Override
	public void addChild(XItem child) {
		if (child instanceof XDesktop) {
			removeChild(desktop);
			desktop = (XDesktop)child;
		} else if (child instanceof XDock) {
			removeChild(dock);
			dock = (XDock)child;
		} else if (child instanceof XDisplayOptions) {
			removeChild(displayOptions);
			displayOptions = (XDisplayOptions)child;
		}
		
		super.addChild(child);
	}
	
	public XDesktop getDesktop() {
		return desktop;
	}
	
	public XDisplayOptions getDisplayOptions() {
		return displayOptions;
	}
	
	public XDock getDock() {
		return dock;
	}
	
	// Clears a typed field only when the child is the very object held there, then defers to
	// XItemContainer for the list itself.
	@Override
	public void removeChild(XItem child) {
		if (child == desktop) desktop = null;
		else if (child == dock) dock = null;
		else if (child == displayOptions) displayOptions = null;
		
		super.removeChild(child);
	}
	
	// The setters go through addChild, so a new desktop also drops the old one from the child
	// list. A null argument matches no instanceof test and leaves the slot as it is.
	public void setDesktop(XDesktop desktop) {
		addChild(desktop);
	}
	
	public void setDisplayOptions(XDisplayOptions options) {
		addChild(options);
	}
	
	public void setDock(XDock dock) {
		addChild(dock);
	}
	
}
