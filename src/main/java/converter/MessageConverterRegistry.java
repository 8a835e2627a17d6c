/*
 * Probes the classpath for Jackson and Gson once, at class initialization; the constructor then
 * passes h a cl.b_2 instance, followed by at most one of al.b_2 or al.a_2.
 */
package converter;

import org.springframework.util.ClassUtils;

import zk.b_2;

public class MessageConverterRegistry extends b_2 {

    /**
     * True only when both ObjectMapper and JsonGenerator load through this class's loader.
     */
    public static final boolean HAS_JACKSON = ClassUtils.isPresent("com.fasterxml.jackson.databind.ObjectMapper", MessageConverterRegistry.class.getClassLoader()) &&
            ClassUtils.isPresent("com.fasterxml.jackson.core.JsonGenerator", MessageConverterRegistry.class.getClassLoader());

    public static final boolean HAS_GSON = ClassUtils.isPresent("com.google.gson.Gson", MessageConverterRegistry.class.getClassLoader());

    public MessageConverterRegistry() {
        this.h(new cl.b_2<>());

        // Prefer Jackson for JSON parts, fall back to Gson.
        if (HAS_JACKSON) {
            this.h(new al.b_2());
        } else if (HAS_GSON) {
            this.h(new al.a_2());
        }
    }
}
