/*
 * A classifier contract: it finds nested classes through a filter argument and exposes its
 * qualified name and its super classifiers.
 */
package app.javamodel

import hi.l
import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.name.f_2

interface JavaClassifier : JavaAnnotationOwner, JavaElement {
    fun findInnerClasses(nameFilter: l<in f_2?, Boolean?>?): Collection<JavaClass>
    val fqName: b_2?
    val superClassifiers: Collection<JavaClassifier>
}
