package app.reflect

import java.lang.annotation.Annotation
import kotlin.reflect.jvm.internal.impl.descriptors.b0_2
import kotlin.reflect.jvm.internal.impl.descriptors.c0_2

/**
 * The wrapped annotation is only held; a() ignores it.
 */
class ReflectAnnotationSource(val annotation: Annotation) : b0_2 {
    override fun a() = c0_2.a
}
