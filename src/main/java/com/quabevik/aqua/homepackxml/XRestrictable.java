/*
 * Holds at most one services child and one items child, each tracked in a field; with tag version
 * 13 the element is dropped when marshalling below 13.
 */
package com.quabevik.aqua.homepackxml;

@Children({XRestrictableServices.class, XRestrictableItems.class})
@Tag(value="restrictable", version=13)
public class XRestrictable extends XItemContainer {
	private XRestrictableServices services;
	private XRestrictableItems items;

	@Override
	public void addChild(XItem child) {
		if (child instanceof XRestrictableServices) {
			// The old child is detached before the field is reassigned, since removeChild finds it
			// through the field; any other item, or null, throws.
			removeChild(services);
			services = (XRestrictableServices)child;
			
			super.addChild(child);
		} else if (child instanceof XRestrictableItems) {
			removeChild(items);
			items = (XRestrictableItems)child;
			
			super.addChild(child);
		} else {
			throw (new RuntimeException());
		}
	}
	
	public XRestrictableItems getItems() {
		return (items);
	}
	
	public XRestrictableServices getServices() {
		return (services);
	}

	@Override
	public void removeChild(XItem child) {
		if (child == services)
			services = null;
		else if (child == items)
			items = null;

		super.removeChild(child);
	}

	public void setItems(XRestrictableItems items) {
		addChild(items);
	}

	public void setServices(XRestrictableServices services) {
		addChild(services);
	}
}
