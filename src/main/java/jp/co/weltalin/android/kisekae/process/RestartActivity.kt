/*
 * Restarts the app: kills the process whose id arrives under KEY_MAIN_PID, launches the package's
 * home deep link in a new task, then finishes and kills its own process.
 */
package jp.co.weltalin.android.kisekae.process

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import androidx.appcompat.app.AppCompatActivity
import app.util.LauncherUtils

class RestartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extra present, the default -1 is passed as the process id.
        Process.killProcess(intent.getIntExtra(KEY_MAIN_PID, -1))

        val context: Context = applicationContext
        //再起動する
        LauncherUtils.startActivity(context, Intent(Intent.ACTION_VIEW).apply {
            `package` = context.packageName
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse("aqua://launcher/home")
        }, true)

        finish()
        // 自プロセスは明示的にKILLする
        Process.killProcess(Process.myPid())
    }

    companion object {
        const val KEY_MAIN_PID = "RestartActivity.main_pid"
    }

}
