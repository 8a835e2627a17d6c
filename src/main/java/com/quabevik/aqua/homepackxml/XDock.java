package com.quabevik.aqua.homepackxml;

/**
 * The dock of a workspace: the shortcuts and folders it holds.
 */
@Tag(value = "dock", version = 1)
@Children({XShortcut.class, XFolder.class})
public class XDock extends XItemContainer {
}
