/*
 * Deletes a folder by a nullable path string and exposes START as zero.
 */
package app.wallpaper.folder

abstract interface FolderDeleter {
    abstract fun delete(inputFolderPath: kotlin.String?)

    companion object {
        val START: kotlin.Int = 0
    }
}
