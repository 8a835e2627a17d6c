/*
 * Declares the single subtype check that TypeSystemContext inherits.
 */
package app.typesystem

interface SubtypeChecker {
    fun isSubtype(subType: SimpleTypeMarker, superType: SimpleTypeMarker) : Boolean
}
