package jp.co.weltalin.android.kisekae.worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.servicenotice.BadgeUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit

internal class ServiceNoticeFetchWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        return try {
            // Uses device local time. The badge updates only from 7:00 through 21:59, so a run at
            // 22:30 skips the update but still returns success.
            val calendar = Calendar.getInstance()

            // 7時以上22時未満の場合のみ実行
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 7 && calendar.get(Calendar.HOUR_OF_DAY) < 22) {
                BadgeUtils.updateBadge(context)
            }
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    companion object {
        /**
         * Queued at the first run's end, as the daily log is: hourly (README), so that each hour of the
         * worker's 7:00 to 22:00 window fetches the notices once.
         */
        @JvmStatic
        fun schedule(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("service_notice_fetch_worker", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(ServiceNoticeFetchWorker::class.java, 1L, TimeUnit.HOURS).build())
        }
    }
}
