package app.reflect

import java.lang.annotation.Annotation
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile

/**
 * The wrapped annotation is only held; its containing file is always NO_SOURCE_FILE.
 */
class ReflectAnnotationSource(val annotation: Annotation) : SourceElement {
    override fun getContainingFile(): SourceFile = SourceFile.NO_SOURCE_FILE
}
