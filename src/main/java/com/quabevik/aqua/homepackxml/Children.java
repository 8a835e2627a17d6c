package com.quabevik.aqua.homepackxml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Item classes a container accepts when reading; XItemContainer.unmarshalChild picks the one whose
 * Tag matches the element name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Children {
	Class<? extends XItem>[] value();
}
