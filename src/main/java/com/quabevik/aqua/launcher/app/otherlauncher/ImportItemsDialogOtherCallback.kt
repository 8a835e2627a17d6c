/*
 * Has the same shape as ImportItemsDialogCallback: a function over a list of PreviousItem, built
 * from an ImportDialogHost that is not stored.
 */
package com.quabevik.aqua.launcher.app.otherlauncher

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem
import java.util.Objects
import kotlin.jvm.internal.Lambda

internal class ImportItemsDialogOtherCallback(host: ImportDialogHost) : Lambda<Unit>(1), (List<PreviousItem>) -> Unit {
    override fun invoke(list: List<PreviousItem>) {
        Objects.requireNonNull(null)
        throw NullPointerException()
    }
}
