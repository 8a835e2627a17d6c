package config

/**
 * Build-time switches of the launcher. This is the release build: debug-only behaviour is off.
 */
object BuzzHomeFeatureFlag {
    @JvmField
    val isDebug: Boolean = false
}
