package androidx.fragment.app

import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage.ItemModel

/**
 * The loading side of an item gallery page (app code that R8 moved into this package): loadItems() gives
 * the page's items. The page creates and asks it off the main thread.
 */
abstract class LoadingCallback {
    abstract fun loadItems(): List<ItemModel>
}
