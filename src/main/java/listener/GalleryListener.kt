package listener

/**
 * The image ids the gallery screen marks while it is open: those tapped ([selectedIds]) and those
 * to be left out of the grid ([excludedIds], none unless a caller sets them).
 */
class GalleryListener {
    val selectedIds = HashSet<Long>()
    var excludedIds: MutableSet<Long>? = null
}
