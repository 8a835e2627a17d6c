/*
 * Permission spec for reading images: on API 33 (TIRAMISU) and above it asks for
 * READ_MEDIA_IMAGES, and below that for READ_EXTERNAL_STORAGE. Its shown flag lives in the
 * companion, starts false, is set to true by prepare and is returned by isRequired.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.os.Build
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

class MediaImagesPermission : PermissionSpec {

    override fun isRequired(context: Context): Boolean {
        return mediaImagesShownKey.getValue(context)
    }

    override fun prepare(context: Context) {
        mediaImagesShownKey.setValue(context, true)
    }

    override fun getPermissions(context: Context): Array<String> {
        // Android 13 replaced broad storage reads with per-media permissions, so the older
        // permission only applies on earlier versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    companion object {
        @JvmField
        val mediaImagesShownKey: PrefsHelper.BoolKey =
            PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_MEDIA_IMAGES, false)
    }
}
