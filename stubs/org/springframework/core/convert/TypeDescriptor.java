// Stand-in for Spring's TypeDescriptor (spring-android 1.0.1, the only served version, lacks
// core.convert). Only the two helpers the app's own type descriptors use.
package org.springframework.core.convert;

import java.lang.annotation.Annotation;

public class TypeDescriptor {
    public static final Annotation[] EMPTY_ANNOTATION_ARRAY = new Annotation[0];

    /** The given annotations, or an empty array for null. */
    public static Annotation[] nullSafeAnnotations(Annotation[] annotations) {
        return annotations != null ? annotations : EMPTY_ANNOTATION_ARRAY;
    }
}
