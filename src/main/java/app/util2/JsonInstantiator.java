package app.util2;

import com.fasterxml.jackson.databind.deser.ValueInstantiator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the {@link ValueInstantiator} class to use for the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface JsonInstantiator {

    // No default, so every use must name a ValueInstantiator class.
    Class<? extends ValueInstantiator> value();
}
