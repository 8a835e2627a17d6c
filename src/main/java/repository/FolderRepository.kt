package repository

import android.content.ContentResolver
import android.provider.MediaStore
import app.wallpaper.folder.FolderChooserSource
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow

/**
 * The device's image albums (MediaStore buckets) for the gallery's folder chooser: one row per
 * bucket id, newest album first. The row id is the bucket id that AddNewIconByBucketIdWork imports.
 */
class FolderRepository private constructor(private val resolver: ContentResolver) : FolderChooserSource {

    /**
     * Null when the media provider returns no cursor.
     */
    override fun getFolderRows(): MutableList<FolderChooserRow?>? {
        val projection = arrayOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val cursor = resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        ) ?: return null
        val rows = LinkedHashMap<Long, FolderChooserRow?>()
        cursor.use {
            while (it.moveToNext()) {
                val bucketId = it.getLong(0)
                if (!rows.containsKey(bucketId)) {
                    rows[bucketId] = FolderChooserRow(bucketId, it.getString(1) ?: "")
                }
            }
        }
        return rows.values.toMutableList()
    }

    companion object {
        @JvmStatic
        fun create(resolver: ContentResolver): FolderRepository = FolderRepository(resolver)
    }
}
