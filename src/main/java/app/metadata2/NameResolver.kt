/*
 * Turns indexes from Kotlin metadata protobuf tables into names. splitNameParts walks a qualified
 * name up through its parents and sorts each segment into package or class parts. isLocal reads
 * the local flag from that walk. getClassId joins the parts into a slash-separated package
 * followed by dot-separated class names.
 */
package app.metadata2

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import java.util.LinkedList

class NameResolver (
    val strings: ProtoBuf.StringTable,
    val qualifiedNames: ProtoBuf.QualifiedNameTable
) : NameResolving {
    // Returns triple of package part, class part, is local
    fun splitNameParts(index: Int): Triple<List<String>, List<String>, Boolean> {
        val packageNames = LinkedList<String>()
        val classNames = LinkedList<String>()
        var isLocal = false
        var currentIndex = index

        // A parent index of -1 ends the chain, and each segment is prepended, so both lists come
        // out outermost first.
        while (currentIndex != -1) {
            val qualifiedName = qualifiedNames.getQualifiedName(currentIndex)
            val thisName = strings.getString(qualifiedName.shortName)

            // Segments of any other kind add no name, but the walk still moves on to their parent.
            when (qualifiedName.kind) {
                ProtoBuf.QualifiedNameTable.QualifiedName.Kind.CLASS ->
                    classNames.addFirst(thisName)
                // A single local segment anywhere in the chain marks the whole name as local.
                ProtoBuf.QualifiedNameTable.QualifiedName.Kind.LOCAL -> {
                    isLocal = true
                    classNames.addFirst(thisName)
                }
                ProtoBuf.QualifiedNameTable.QualifiedName.Kind.PACKAGE ->
                    packageNames.addFirst(thisName)
                else -> {}
            }

            currentIndex = qualifiedName.parentQualifiedName
        }

        return Triple(packageNames, classNames, isLocal)
    }

    override fun isLocal(index: Int): Boolean = splitNameParts(index).third

    override fun getString(index: Int): String = strings.getString(index)

    override fun getClassId(index: Int): String {
        val (packageNames, classNames, _) = splitNameParts(index)

        val className = classNames.joinToString(separator = ".") { it }
        val slashedPackageName = packageNames.joinToString(separator = "/") { it }
        // Example: package parts a, b and class parts Outer, Inner give "a/b/Outer.Inner"; with no
        // package parts the result is just "Outer.Inner".
        val slashedClassId = if (packageNames.isNotEmpty()) "$slashedPackageName/$className" else className
        return slashedClassId
    }
}
