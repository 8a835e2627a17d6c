package app.eltaza

/**
 * The logs of one fake-app dialog: a click on the Play Store link, the view showing both the Play
 * Store and delete links, and a click on delete.
 */
interface ClickLogger {
    fun showPlayStore()
    fun showPlayStoreAndDelete()
    fun showDelete()
}
