/*
 * Contact-backed widget storage: flows for one widget ID or all widgets, plus suspend update and
 * removal.
 */
package app.widget.source

import com.quabevik.aqua.launcher.widget.data.Contact
import kotlinx.coroutines.flow.Flow

interface WidgetDataSource {
    fun observeWidgets(appWidgetId: Int): Flow<List<Contact>>
    fun getWidgets(): Flow<List<Contact>>
    suspend fun updateWidget(contact: Contact)
    fun removeWidget(appWidgetId: Int)
}
