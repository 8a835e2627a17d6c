/*
 * Finds a time for a package once, at construction, and isStale says whether it needs checking
 * again. For an installed package it uses firstInstallTime, or lastUpdateTime if that is 0, or 0
 * if the package info can't be read. Otherwise it uses the APK's modification time from sourceDir,
 * or -1. A null package name gives -1.
 */
package jp.co.weltalin.android.saloon.util

import android.content.Context
import android.content.pm.PackageManager
import java.io.File
import java.util.concurrent.TimeUnit
import app.support.CommonUtils2

/**
 * パッケージの新鮮さのチェックを行うutilクラス。
 */
class PackageFreshness(context: Context, packageName: String?) {
    val lastUpdateTime: Long

    init {
        var lastModified: Long? = null
        if (packageName != null) {
            // インストール日時 (なければ更新日時)、または APK ファイルの更新日時を使う
            val installed = CommonUtils2.hasPackage(context, packageName)
            if (installed) {
                lastModified = try {
                    // A NameNotFoundException or a null packageManager leaves lastModified null,
                    // and the check below treats that like 0.
                    context.packageManager?.getPackageInfo(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }?.firstInstallTime
                if ((lastModified ?: 0) == 0L) {
                    lastModified = try {
                        context.packageManager?.getPackageInfo(packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }?.lastUpdateTime ?: 0
                }
            } else {
                val sourceDir = try {
                    context.packageManager?.getApplicationInfo(packageName, 0)?.sourceDir
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                // File.lastModified returns 0 for a missing file, and isStale treats 0 as stale.
                lastModified = if (sourceDir != null) File(sourceDir).lastModified() else -1
            }
        } else {
            lastModified = -1
        }
        // A value of -1 is also stale: now minus -1 is always more than one minute.
        this.lastUpdateTime = lastModified ?: -1
    }

    // パッケージの判定が必要な状態かチェックする
    val isStale: Boolean
        get() = (lastUpdateTime == 0L
                || System.currentTimeMillis() - lastUpdateTime > CHECK_INTERVAL_MS)

    companion object {
        // 60,000 ms. For example, a time 50,000 ms before now is not stale, and 70,000 ms before
        // now is.
        private val CHECK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1)
    }
}
