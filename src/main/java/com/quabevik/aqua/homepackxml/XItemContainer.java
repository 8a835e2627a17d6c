/*
 * Keeps an ordered list of children, sets each child's parent link on add and clears it on
 * removal. Children are written in list order and parsed by matching tag names against the classes
 * listed in @Children.
 */
package com.quabevik.aqua.homepackxml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XItemContainer extends XItem implements Iterable<XItem> {
	private List<XItem> mChildren = new ArrayList<XItem>();
	
	/**
	 * Null is ignored, and an item that already has a parent is refused, so it must be removed
	 * before it is moved.
	 */
	public void addChild(XItem child) {
		if (child == null)
			return;

		if (child.getParent() != null)
			throw (new IllegalStateException("item already has a parent!"));
		
		child.setParent(this);
		
		mChildren.add(child);
	}
	
	public XItem getChildAt(int index) {
		return (mChildren.get(index)); 
	}
	
	public int getChildCount() {
		return (mChildren.size());
	}

	@Override
	public Iterator<XItem> iterator() {
		return (mChildren.iterator());
	}

	@Override
	public final void marshalChildren(Writer writer, int versionMax) {
		for (XItem child : mChildren) {
			child.marshal(writer, versionMax);
		}
	}

	public void removeAllChildren() {
		for (XItem child : mChildren) {
			child.setParent(null);
		}
		
		mChildren.clear();
	}
	
	public void removeChild(XItem child) {
		if (child == null)
			return;
		
		child.setParent(null);
		
		mChildren.remove(child);
	}

	@Override
	public final void unmarshalChild(XmlPullParser parser) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
		String name = parser.getName();
		
		Children annotation = getClass().getAnnotation(Children.class);
		
		if (annotation == null)
			return;
		
		for (Class<?> clazz : annotation.value()) {
			Tag tag = clazz.getAnnotation(Tag.class);
			
			if (tag == null)
				throw new AssertionError();
			
			if (name.equals(tag.value())) {
				// Needs an accessible no-argument constructor; the child is fully parsed before it
				// is added.
				XItem child = (XItem) clazz.newInstance();
				child.unmarshal(parser);
				addChild(child);
				return;
			}
		}
		
		// For an unrecognised tag, the loop skips text and nested elements and stops at the
		// tag's own end tag.
		int eventType;
		// For <x><y/>t</x> depth reaches 2 at <y>, 1 at </y> and 0 at </x>, where the loop stops,
		// as it does at the document end.
		int depth = 1;
		while (true) {
			eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG)
				depth++;
			else if (eventType == XmlPullParser.END_TAG)
				depth--;
			
			if (depth > 0 && eventType != XmlPullParser.END_DOCUMENT)
				continue;
			
			break;
		}
	}
}
