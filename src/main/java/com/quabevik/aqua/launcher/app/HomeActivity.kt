package com.quabevik.aqua.launcher.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quabevik.aqua.launcher.app.view.WorkspaceView

open class HomeActivity : AppCompatActivity() {
    @JvmField
    var workspaceView: WorkspaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LauncherApplication.requireInstance().setHomeActivity(this)
    }
}
