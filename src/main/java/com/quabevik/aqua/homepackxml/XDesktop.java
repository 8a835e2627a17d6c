package com.quabevik.aqua.homepackxml;

/**
 * The desktop of a workspace: its panels, in order.
 */
@Tag(value = "desktop", version = 1)
@Children({XPanel.class})
public class XDesktop extends XItemContainer {
}
