/*
 * Wraps one panel as a SequentialWorkExecuter step. Running it passes the panel to
 * CommonUtils2.writePanelBackground and ignores the state.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works

import app.cache.SequentialWorkExecuter.Work
import app.cache.SequentialWorkExecuter.WorkState
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.model.Panel

class PanelDeleteWork(val panel: Panel) : Work {

    override fun run(state: WorkState?) {
        CommonUtils2.writePanelBackground(panel)
    }
}
