/*
 * Wraps the requirement list of a protobuf version requirement table, and hands back the shared
 * EMPTY instance when the table holds no requirements.
 */
package app.metadata2

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class VersionRequirementTable(val requirements: List<ProtoBuf.VersionRequirement> ) {
    companion object {
        val EMPTY = VersionRequirementTable(emptyList())

        fun create(table: ProtoBuf.VersionRequirementTable): VersionRequirementTable {
            if (table.requirementCount == 0) return EMPTY
            return VersionRequirementTable(table.requirementList)
        }
    }
}
