package jp.co.weltalin.android.kisekae.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import q1.k_2
import logging.ErrorLogger

internal class MemoryBadgeWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {

   override fun doWork(): Result {
        return try {
            // Errors are logged and reported as failure, which WorkManager does not retry.
            k_2.d(context).b(WORKER_TAG)
            Result.success()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            Result.failure()
        }
    }

    companion object {
        /**
         * Passed to b in doWork, so changing it changes that call.
         */
        const val WORKER_TAG = "memory_badge_worker"
    }
}
