/*
 * Value holder for one version requirement, printed as its version and level, followed by an error
 * code and a message when present.
 */
package app.metadata2

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

class VersionRequirementInfo(
    val version: Version?,
    val versionKind: ProtoBuf.VersionRequirement.VersionKind?,
    val level: DeprecationLevel,
    val errorCode: Int?,
    val message: String?
) {
    data class Version(
        val major: Int,
        val minor: Int,
        val patch: Int = 0
    ) {
        /**
         * A zero patch is dropped, so 1.4.0 prints "1.4" while 1.4.2 prints "1.4.2".
         */
        override fun toString(): String =
            if (patch == 0) "$major.$minor" else "$major.$minor.$patch"

        companion object {
            val LATEST = Version(256, 256, 256)
        }
    }

    /**
     * Example: version 1.4, level ERROR, code 3 and message "m" print "since 1.4 ERROR error 3:
     * m".
     */
    override fun toString(): String =
        "since $version $level" +
                (if (errorCode != null) " error $errorCode" else "") +
                (if (message != null) ": $message" else "")
}
