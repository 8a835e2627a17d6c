/*
 * Resolves string resource ids to text through the held context.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Context

class StringResolver(
    private val context: Context
) : (Int) -> String {

    override fun invoke(resId: Int): String {
        return context.getString(resId)
    }
}
