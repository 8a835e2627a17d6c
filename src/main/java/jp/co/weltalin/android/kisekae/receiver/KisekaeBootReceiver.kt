/*
 * Receives broadcasts, but its onReceive is empty, so any delivered intent, including a null one,
 * has no effect.
 */
package jp.co.weltalin.android.kisekae.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class KisekaeBootReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
