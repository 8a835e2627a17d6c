package jp.co.weltalin.android.kisekae.notification.optimize.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.ErrorLogger
import androidx.work.WorkManager

class OptimizeNotificationWorker(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        return try {
            // Notifies nothing itself. It only cancels every job tagged "optimize_notification".
            // Errors are logged and reported as Failure.
            WorkManager.getInstance(context).cancelAllWorkByTag("optimize_notification")
            Result.success()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            Result.failure()
        }
    }
}
