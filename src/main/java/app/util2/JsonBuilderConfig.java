package app.util2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures the build method name and the with-method prefix of a builder class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface JsonBuilderConfig {

    /**
     * Name of build-method. Default: "build".
     */
    String buildMethodName() default "build";

    /**
     * Prefix of with-methods in underlying Builder. Default: "with".
     */
    String withPrefix() default "with";

    /**
     * Holds settings that are extracted from annotation {@link JsonBuilderConfig}.
     */
    class BuilderSettings {

        /**
         * Both fields are final and copied once from the annotation.
         */
        public final String buildMethodName;

        public final String withPrefix;

        /**
         * config must be non-null; its values are read once and later annotation lookups are not
         * consulted.
         */
        public BuilderSettings(JsonBuilderConfig config) {
            final String buildMethodName = config.buildMethodName();
            final String withPrefix = config.withPrefix();
            this.buildMethodName = buildMethodName;
            this.withPrefix = withPrefix;
        }
    }
}
