/*
 * Holds one image's id, folder name and content Uri; as a data class, equality compares all three.
 */
package com.quabevik.aqua.launcher.model

import android.net.Uri

data class SingleImage(val id : Long, val folderName: String, val contentUri: Uri)
