/*
 * A type that refers to a classifier, with ordered type arguments, a raw flag, display names and a
 * nullable classifier.
 */
package app.javamodel

interface JavaClassifierType : JavaAnnotationOwner, JavaType2 {
    val isRaw: Boolean
    val presentableName: String
    val typeArguments: List<JavaType2>
    val classifier: JavaTypeOwner?
    val typeName: String?
}
