package jp.co.weltalin.android.kisekae.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import logging.ErrorLogger

internal class MemoryBadgeWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {

   override fun doWork(): Result {
        return try {
            // Cancels the work an older version queued under this tag; nothing else is left of it.
            // Errors are logged and reported as failure, which WorkManager does not retry.
            WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG)
            Result.success()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            Result.failure()
        }
    }

    companion object {
        /**
         * The tag whose work doWork cancels.
         */
        const val WORKER_TAG = "memory_badge_worker"
    }
}
