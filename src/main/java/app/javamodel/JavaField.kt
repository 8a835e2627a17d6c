/*
 * A field model: its type, whether it is an enum entry and whether it holds a constant.
 */
package app.javamodel

interface JavaField : JavaMember {
    val isEnumEntry: Boolean
    val type: JavaType2
    val hasConstantValue: Boolean
}
