package loader

import app.fenrevio.icons.IconManager
import app.fenrevio.icons.ImageUris
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import oneshot.SingleUseValue

/**
 * Loads the local icon images for the icon editor's gallery tab: a header for the images outside
 * any folder (always present, it carries the add button) followed by its images, then a header
 * and the images of each named folder. The result, or the error, goes to owner's icon edit list.
 */
class ImageDownloadTask(private val iconManager: IconManager, @JvmField val owner: IconStyleViewModel) {

    @JvmField
    var disposable: Disposable? = null

    fun load() {
        disposable = Single.fromCallable { loadItems() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                owner.mutableIconEditDeleteResult.value = SingleUseValue(Pair(it, null))
            }, {
                ErrorLogger.logError(it)
                owner.mutableIconEditDeleteResult.value = SingleUseValue(Pair(null, it))
            })
    }

    private fun loadItems(): List<IconEditItem> {
        val items = ArrayList<IconEditItem>()
        addFolder(null, items)
        for (folderName in iconManager.dao.getAllFolderNameByContentType(ImageUris.presetType, "image")) {
            addFolder(folderName, items)
        }
        return items
    }

    private fun addFolder(folderName: String?, items: MutableList<IconEditItem>) {
        val children = iconManager.dao.findByTypesAndFolder(ImageUris.presetType, "image", folderName)
            .map { IconEditItem.IconEditChildItem(it) }
        items.add(IconEditItem.IconEditGroup(children, folderName ?: ""))
        items.addAll(children)
    }
}
