/*
 * Declares one callback that receives a folder plus two integer values.
 */
package app.folder.drop

import com.quabevik.aqua.launcher.model.Folder

abstract interface FolderDropListener {
    abstract fun dropFolder(inputFolder: Folder, inputInt1: Int, inputInt2: Int)
}
