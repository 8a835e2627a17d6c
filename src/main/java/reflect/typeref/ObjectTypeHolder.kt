package reflect.typeref

/**
 * One shared instance, created on first access to this object.
 */
object ObjectTypeHolder {

    // Anonymous subclass carrying the Any type argument.
    val objectTypeToken = object :
        kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<Any>() {}
}
