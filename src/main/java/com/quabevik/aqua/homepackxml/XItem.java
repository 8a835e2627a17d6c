/*
 * Binds objects to XML by reflection. A class's @Tag gives its element name and the lowest version
 * that includes it, and @Tag fields become text sub-elements. unmarshal copies matching
 * sub-element text into fields and passes other start tags to unmarshalChild. marshal writes the
 * element, its non-null fields and then marshalChildren; both hooks are empty here and are filled
 * in by XItemContainer.
 */
package com.quabevik.aqua.homepackxml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.apache.commons.lang3.StringEscapeUtils;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

public abstract class XItem {
	private XItem parent;

	private List<Field> getAllFields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		
		while (clazz.getAnnotation(Tag.class) != null) {
			result.addAll(Arrays.asList(clazz.getDeclaredFields()));
			
			clazz = clazz.getSuperclass();
		}
		
		return (result);
	}
	
	/**
	 * Numeric text that fails to parse throws NumberFormatException; a boolean is true only for
	 * "true" in any case, so "yes" gives false; other field types throw IllegalStateException.
	 */
	private void setFieldValueAsString(Object object, Field field, String value) throws IllegalAccessException {
		Class<?> clazz = field.getType();
		
		if (clazz == String.class)
			field.set(object, value);
		else if (clazz == int.class || clazz == Integer.class)
			field.set(object, Integer.parseInt(value));
		else if (clazz == long.class || clazz == Long.class)
			field.set(object, Long.parseLong(value));
		else if (clazz == short.class || clazz == Short.class)
			field.set(object, Short.parseShort(value));
		else if (clazz == boolean.class || clazz == Boolean.class)
			field.set(object, Boolean.parseBoolean(value));
		else if (clazz == float.class || clazz == Float.class)
			field.set(object, Float.parseFloat(value));
		else if (clazz == double.class || clazz == Double.class)
			field.set(object, Double.parseDouble(value));
		else
			throw (new IllegalStateException(clazz + " type field not supported!"));
	}
	
	/**
	 * @return the parent
	 */
	public XItem getParent() {
		return parent;
	}
	
	public void marshal(OutputStream outputStream) {
		try {
			// marshal flushes the writer but neither it nor the stream is closed.
			marshal(new OutputStreamWriter(outputStream, "UTF-8"));
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(XItem parent) {
		this.parent = parent;
	}
	
	public void unmarshal(XmlPullParser parser) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
		Class<? extends XItem> clazz = getClass();
		
		if (clazz.getAnnotation(Tag.class) == null)
			throw new AssertionError();
		
		// Reads up to the first event that is neither text nor a start tag, normally this
		// element's end tag, which stays the current event.
		while (true) {
			int eventType = parser.next();
			
			if (eventType == XmlPullParser.TEXT)
				continue;
			
			if (eventType != XmlPullParser.START_TAG)
				break;
			
			String currTagName = parser.getName();
			
			boolean isValid = false;
			
			for (Field field : getAllFields(clazz)) {
				Tag tag = field.getAnnotation(Tag.class);
				
				// The first matching field wins, and nextText leaves the parser on the
				// sub-element's end tag; a repeated sub-element keeps its last value.
				if (tag != null && currTagName.equals(tag.value())) {
					field.setAccessible(true);
					setFieldValueAsString(this, field, parser.nextText());
					isValid = true;
					break; 
				}
			}
			
			if (!isValid) {
				int depth = parser.getDepth();
				unmarshalChild(parser);
				// A no-op unmarshalChild leaves the parser on the same start tag at the same
				// depth, so the element is skipped; a container has already moved to its end tag.
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth)
					skipElement(parser);
			}
		}
	}
	
	// consumes the current element, children included, leaving the parser on its end tag
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		// For <a><b/></a>, depth goes to 2 at <b>, 1 at </b> and 0 at </a>, where the loop stops.
		int depth = 1;
		while (depth > 0) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG)
				depth++;
			else if (eventType == XmlPullParser.END_TAG)
				depth--;
			else if (eventType == XmlPullParser.END_DOCUMENT)
				break;
		}
	}
	
	public void marshal(Writer writer) {
		marshal(writer, XFenrevio.VERSION.CURRENT_VERSION);
	}
	
	public void marshal(Writer writer, int versionMax) {
		try {
			Class<? extends XItem> clazz = getClass();
			Tag tag = clazz.getAnnotation(Tag.class);
			
			// Writing nothing here drops the whole subtree: restrictable (version 13) is absent at
			// versionMax 12.
			if (tag == null || tag.version() > versionMax) {
				writer.flush();
				return;
			}
			
			writer.write(new StringBuilder("<").append(tag.value()).append(">").toString());
			
			for (Field field : getAllFields(clazz)) {
				Tag fieldTag = field.getAnnotation(Tag.class);
				
				if (fieldTag == null || fieldTag.version() > versionMax)
					continue;

				field.setAccessible(true);
				Object fieldValue = field.get(this);
				
				if (fieldValue == null)
					continue;
				
				writer.write(new StringBuilder("<").append(fieldTag.value()).append(">").toString());
				
				// escape the value for XML, copying code points the escaper leaves untouched
				String value = fieldValue.toString();
				CharSequenceTranslator escaper = StringEscapeUtils.ESCAPE_XML;
				String escaped;
				if (value == null) {
					escaped = null;
				} else {
					try {
						StringWriter out = new StringWriter(value.length() * 2);
						int length = value.length();
						int index = 0;
						while (index < length) {
							// translate returns how many code points it replaced; 0 means the code
							// point is copied as it is, and it may be two chars. "a&b" becomes
							// a&amp;b.
							int consumed = escaper.translate(value, index, out);
							if (consumed == 0) {
								char[] chars = Character.toChars(Character.codePointAt(value, index));
								out.write(chars);
								index += chars.length;
								continue;
							}
							for (int i = 0; i < consumed; i++) {
								index += Character.charCount(Character.codePointAt(value, index));
							}
						}
						escaped = out.toString();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
				writer.write(escaped);
				writer.write("</" + fieldTag.value() + ">");
			}
			
			marshalChildren(writer, versionMax);
			
			writer.write("</" + tag.value() + ">");
			
			writer.flush();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (IllegalAccessException e) {
			throw sneakyThrow(e);
		}
	}

	public void marshalChildren(Writer writer, int versionMax) {
	}

	public void unmarshalChild(XmlPullParser parser) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
