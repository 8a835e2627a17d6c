/*
 * When invoked, switches the icon-edit fragment into icon-change mode, handing it the adapter and
 * the title and description views it holds.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.widget.TextView
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconEditAdapter

internal class MoveToNextStepTask(
    private val fragment: TutorialIconEditFragment,
    private val adapter: TutorialIconEditAdapter,
    private val title: TextView,
    private val description: TextView
) : () -> Unit {

    override fun invoke() {
        fragment.switchToIconChangeMode(adapter, title, description)

    }
}
