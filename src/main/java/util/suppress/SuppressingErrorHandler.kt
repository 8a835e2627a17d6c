package util.suppress

import platform.SuppressionStrategy

/**
 * Attaches suppressed exceptions directly unless the SDK level is known to be below 19.
 */
open class SuppressingErrorHandler : SuppressionStrategy() {
    override fun suppress(error: Throwable, suppressed: Throwable) {
        // A null level (not on Android or unreadable) goes straight to addSuppressed; only a known
        // level below 19 uses the superclass.
        if (SdkIntHolder.sdkInt?.let { it < 19 } == true) {
            super.suppress(error, suppressed)
        } else {
            error.addSuppressed(suppressed)
        }
    }

    // SDK level read by reflection; null when unavailable or not positive
    private object SdkIntHolder {
        val sdkInt = try {
            // Read by reflection so this class loads off Android; any failure gives null.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (ignore: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
