/*
 * Worker that shows the TelvaTra notification through TelvaTraHelper. It reports success, or
 * failure if showing it throws; WorkManager does not retry that failure.
 */
package jp.co.weltalin.android.kisekae.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.telvatra.TelvaTraHelper

class TelvaTraWorker(context:Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    override fun doWork(): Result {
        return try {
            TelvaTraHelper.showTelvaTraNotification(applicationContext)
            Result.success()
        }catch (e : Exception){
            Result.failure()
        }
    }
}
