package com.quabevik.aqua.homepackxml;

/**
 * The animated icons a fenrevio carries, one XAnimatedIcon each. Written only at version 14 or more.
 */
@Tag(value = "animated", version = 14)
@Children({XAnimatedIcon.class})
public class XAnimated extends XItemContainer {
}
