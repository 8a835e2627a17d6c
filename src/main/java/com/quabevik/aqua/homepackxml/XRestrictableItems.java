package com.quabevik.aqua.homepackxml;

/**
 * The items of XRestrictable, one XRestrictableItem each.
 */
@Tag(value = "items", version = 13)
@Children({XRestrictableItem.class})
public class XRestrictableItems extends XItemContainer {
}
