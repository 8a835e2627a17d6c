package jp.co.weltalin.android.kisekae.notification.optimize.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.kisekae.notification.optimize.invokeNotification
import jp.co.weltalin.android.kisekae.optimize.HighMemoryActionType
import jp.co.weltalin.android.kisekae.optimize.MemoryAnalyzer
import kotlinx.coroutines.runBlocking
import logging.ErrorLogger
import androidx.work.WorkManager

class OptimizeNotificationWorker(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        return try {
            // While the high-memory action is NOTIFICATION, each run posts the optimize
            // notification when memory use is high (invokeNotification); otherwise the worker
            // cancels every job tagged "optimize_notification", itself included.
            // Errors are logged and reported as Failure.
            if (HighMemoryActionType.getActionType(context).isNotification) {
                runBlocking { invokeNotification(MemoryAnalyzer(context), this@OptimizeNotificationWorker) }
            } else {
                WorkManager.getInstance(context).cancelAllWorkByTag("optimize_notification")
            }
            Result.success()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            Result.failure()
        }
    }
}
