/*
 * Splits a vararg of version numbers into major, minor, patch and any further components, with -1
 * for missing ones. It then checks them for compatibility, equality, hashing and printing.
 */
package app.metadata2

abstract class ApiVersion(vararg val numbers: Int) {
    /**
     * Missing positions fall back to -1, so numbers 1, 4 give major 1, minor 4 and patch -1.
     */
    val major: Int = numbers.getOrNull(0) ?: -1
    val minor: Int = numbers.getOrNull(1) ?: -1
    val patch: Int = numbers.getOrNull(2) ?: -1
    val extraComponents: List<Int> = if (numbers.size > 3) numbers.drop(3) else emptyList()

    fun isCompatibleWith(ourVersion: ApiVersion): Boolean {
        // Example: 1.3 checked against our 1.5 passes and 1.6 fails, while 0.3 passes only against
        // our 0.3 with any patch.
        return if (major == 0) {
            // 0.x is treated as a special case: only 0.x with the same minor version matches
            ourVersion.major == 0 && minor == ourVersion.minor
        } else {
            // Same major version, and a minor version not newer than ours
            major == ourVersion.major && minor <= ourVersion.minor
        }
    }
    /**
     * The runtime class must match too, so two different subclasses holding the same numbers are
     * never equal.
     */
    override fun equals(other: Any?): Boolean =
        other != null &&
                javaClass == other.javaClass &&
                major == (other as ApiVersion).major &&
                minor == other.minor &&
                patch == other.patch &&
                extraComponents == other.extraComponents

    /**
     * Folds in the same fields that equals compares, each step as result + 31 * result +
     * component, so equal versions hash alike.
     */
    override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + extraComponents.hashCode()
        return result
    }

    /**
     * Keeps components up to the first -1, so 1, 2, -1, 5 prints "1.2", and a leading -1 or no
     * numbers prints "unknown".
     */
    override fun toString(): String {
        val validComponents = ArrayList<Int>()
        for (component in numbers) {
            if (component == -1) break
            validComponents.add(component)
        }
        return if (validComponents.isEmpty()) "unknown" else validComponents.joinToString(".")
    }
}
