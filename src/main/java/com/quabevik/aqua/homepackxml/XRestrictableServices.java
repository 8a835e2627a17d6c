package com.quabevik.aqua.homepackxml;

/**
 * The services of XRestrictable, one XRestrictableService each.
 */
@Tag(value = "services", version = 13)
@Children({XRestrictableService.class})
public class XRestrictableServices extends XItemContainer {
}
