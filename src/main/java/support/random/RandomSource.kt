/*
 * Picks a Random implementation from the Android API level, which is read once by reflection so
 * that non-Android runtimes still load this class. Known levels below 24 get b_2; level 24 and
 * above, or an unknown level, get Api24Random.
 */
package support.random

import kotlin.random.Random
import kotlin.random.b_2
import platform.Api24Random
import util.suppress.SuppressingErrorHandler

open class RandomSource : SuppressingErrorHandler() {

    override fun createRandom(): Random {
        return if (SdkVersion.sdkInt != null && SdkVersion.sdkInt < 24) b_2() else Api24Random()
    }

    object SdkVersion {

        val sdkInt: Int? = run {
            val candidate = try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            } catch (throwable: Throwable) {
                // Any failure, such as a missing Build class, leaves the level unknown.
                null
            }

            // A zero or negative value also counts as unknown.
            if (candidate != null && candidate.toInt() > 0) candidate else null
        }
    }
}
