/*
 * Implements a one-argument Kotlin function over a list of PreviousItem. The host passed to the
 * constructor is not stored as a property.
 */
package com.quabevik.aqua.launcher.app.otherlauncher

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import java.util.Objects
import kotlin.jvm.internal.Lambda

internal class ImportItemsDialogCallback(host: ImportDialogHost) : Lambda<Unit>(1), (List<PreviousItem>) -> Unit {
    override fun invoke(value: List<PreviousItem>) {
        Objects.requireNonNull(null)
        throw NullPointerException()
    }
}
