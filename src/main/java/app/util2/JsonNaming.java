package app.util2;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the property naming strategy to use for the annotated type.
 *
 * @see com.fasterxml.jackson.databind.PropertyNamingStrategy
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface JsonNaming {

    /**
     * The {@link PropertyNamingStrategy} implementation class.
     */
    Class<? extends PropertyNamingStrategy> value() default PropertyNamingStrategy.class;
}
