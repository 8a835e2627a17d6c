package com.quabevik.aqua.homepackxml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XML element name of an item class or of a field, and the document version that introduced it.
 * Read at run time by XItem (marshal/unmarshal), so it is kept at RUNTIME and not inherited.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Tag {
	String value();
	int version();
}
