package com.quabevik.aqua.homepackxml;

/**
 * The applications a fenrevio shows as fake icons, one XApplication each.
 */
@Tag(value = "applications", version = 1)
@Children({XApplication.class})
public class XApplications extends XItemContainer {
	@Override
	public XApplication getChildAt(int index) {
		return (XApplication) super.getChildAt(index);
	}
}
