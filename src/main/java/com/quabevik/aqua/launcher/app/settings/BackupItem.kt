/*
 * Wraps a backup's description and orders backups newest first by the description's timestamp.
 */
package com.quabevik.aqua.launcher.app.settings

import android.graphics.Bitmap
import com.quabevik.aqua.launcher.app.backup.BackupDescription

class BackupItem(
    filename: String,
    timeStamp: Long,
    val backupDescription: BackupDescription,
    bitmap: Bitmap?
) : Comparable<Any> {

    override operator fun compareTo(other: Any): Int {
        // The other object must be a BackupItem; any other type fails the cast with a
        // ClassCastException.
        val itemTimeStamp = (other as BackupItem).backupDescription.timeStamp
        val timeStamp = backupDescription.timeStamp
        // Timestamps 200 and 100 give -1, so 200 sorts ahead; equal timestamps give 0.
        return if (this === other || timeStamp == itemTimeStamp) 0 else if (timeStamp < itemTimeStamp) 1 else -1
    }
}
