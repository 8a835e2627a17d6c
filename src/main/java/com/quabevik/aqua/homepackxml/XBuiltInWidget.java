package com.quabevik.aqua.homepackxml;

/**
 * A widget of the launcher's own providers. It has the fields of XWidget under its own element.
 */
@Tag(value = "builtin-widget", version = 1)
public class XBuiltInWidget extends XWidget {
}
