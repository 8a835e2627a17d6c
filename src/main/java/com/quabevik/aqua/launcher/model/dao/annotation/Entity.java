package com.quabevik.aqua.launcher.model.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an item class stored by the item DAO. A discriminator of -1 asks AllItemMappers to number
 * the class itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    int discriminator() default -1;
}
