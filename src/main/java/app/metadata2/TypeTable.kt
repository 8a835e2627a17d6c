/*
 * Copies a protobuf type table's type list and marks every type from index firstNullable onward as
 * nullable. Types are then served by index.
 */
package app.metadata2

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class TypeTable(typeTable: ProtoBuf.TypeTable) {

    val types: List<ProtoBuf.Type>

    init {
        var types = typeTable.typeList
        if (typeTable.hasFirstNullable()) {
            val firstNullable = typeTable.firstNullable
            val typeList = typeTable.typeList
            types = typeList.mapIndexed { index, type ->
                if (index >= firstNullable)
                    type.toBuilder().apply { nullable = true }.build()
                else
                    type
            }
        }
        this.types = types
    }

    fun getType(index: Int): ProtoBuf.Type = types[index]
}
