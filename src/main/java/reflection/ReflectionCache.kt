package reflection

import java.lang.reflect.Method

object ReflectionCache {
    /**
     * Shared instance whose three method references are all null.
     */
    @JvmField
    val EMPTY = MethodRefs(null, null, null)

    class MethodRefs(
        @JvmField val getMethod: Method?, @JvmField val setMethod: Method?, @JvmField val checkMethod: Method?
    )

    // Last resolved set of methods, if any
    @JvmField
    var cache: MethodRefs? = null
}
