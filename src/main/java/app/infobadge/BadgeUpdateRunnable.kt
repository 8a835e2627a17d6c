package app.infobadge

/** Switches the badge updater [key] of [manager] on or off when run (posted on the manager's handler). */
class BadgeUpdateRunnable(private val manager: InfoBadgeManager, private val key: String, private val enabled: Boolean) : Runnable {
    override fun run() {
        manager.setUpdaterEnabled(key, enabled)
    }
}
