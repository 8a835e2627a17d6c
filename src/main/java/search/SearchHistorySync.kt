/*
 * Rebuilds the assist search suggestions. process clears the suggest URI and copies recent or
 * prefix-matching history rows into it. For a non-empty query, when LauncherUtils reports
 * availability, it then adds fetched buzz words not already among those rows. All steps share one
 * try, so any exception silently skips the rest, while the finally block still aborts the client,
 * closes the cursor and notifies observers.
 */
package search

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import app.util.LauncherUtils
import jp.co.weltalin.android.saloon.processor.Processor
import jp.co.weltalin.android.saloon.provider.AssistSearchProvider
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.android.saloon.database.table.HistoryTable
import jp.co.weltalin.android.saloon.http.Response
import jp.co.weltalin.android.saloon.http.SyncHttpClient
import jp.co.weltalin.android.saloon.processor.AssistSearchParser
import jp.co.weltalin.android.saloon.processor.AssistSearchRequest
import java.net.HttpURLConnection

class SearchHistorySync(context: Context, val appId: String?) : Processor(context) {

    /**
     * Shared by process and cancel, so a cancel from another thread aborts the request that
     * process is waiting on.
     */
    val httpClient = SyncHttpClient()

    override fun cancel() {
        // Off the main thread the abort runs inline; on the main thread it is started on a new
        // thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            httpClient.abort()
            return
        }

        Thread { httpClient.abort() }.start()
    }

    override fun process(bundle: Bundle) {
        val cr = contentResolver
        var cursor: Cursor? = null
        try {
            // Clear the suggestion list first
            cr.delete(AssistSearchProvider.getUriConfig(mContext).suggestUri, null, null)

            // Fetch offline histories and map to ContentValues
            val query = bundle.getString("jp.co.weltalin.android.saloon.intent.extra.QUERY", "")
            // An empty query gets the 20 newest history rows; any other query gets at most 3
            // matching rows.
            val limit = if (TextUtils.isEmpty(query)) 20 else 3
            cursor = queryHistory(cr, query, limit)
            val values = CursorMapper.toContentValues(cursor)

            // Bulk insert the ContentValues into AssistSearchProvider
            insertValues(cr, values)

            // Only when a search query is specified
            if (!TextUtils.isEmpty(query) && LauncherUtils.isAvailable(mContext)) {
                // Collect query keywords
                val keywords = values?.map {
                    it.getAsString("query")
                }?.toHashSet()

                // Retrieve buzz word queries
                val buzzWords = AssistSearchParser.parse(fetchBuzzWords(query).body)
                // Bulk insert the buzz words not already in the history into AssistSearchProvider
                insertValues(cr, buzzWords.filter {
                            // Drops buzz words whose query already came from history: history
                            // queries {cat} with buzz words cat and cats leave only cats. With no
                            // history rows, every buzz word is kept.
                            keywords.isNullOrEmpty() || !keywords.contains(it.getAsString("query"))
                }.toTypedArray())
            }
        } catch (ignored: Exception) {
        } finally {
            // Also runs after a successful fetch, so the client is aborted on every exit from
            // process.
            httpClient.abort()
            DataUtils.closeCursor(cursor)
            // Notify AssistSearchProvider to update suggestion
            cr.notifyChange(AssistSearchProvider.getUriConfig(mContext).suggestUri, null)
        }
    }

    fun queryHistory(cr: ContentResolver, query: String, limit: Int): Cursor? {
        val uri = AssistSearchProvider.getUriConfig(mContext).historyUri.buildUpon()
                .appendQueryParameter("LIMIT", limit.toString())
                .build()

        // A whitespace-only query is not filtered here, though process counts it as non-empty and
        // uses limit 3.
        val hasQuery = query.isNotBlank()
        val selection = if (hasQuery) "query LIKE ? " else null
        // For query ab the argument is ab%, matching history queries that start with ab.
        val selectionArgs = if (hasQuery) arrayOf("%s%%".format(query)) else null

        return cr.query(uri, HistoryTable.getColumns(), selection, selectionArgs, "updated DESC ")
    }

    fun insertValues(cr: ContentResolver, values: Array<ContentValues>?) {
        // Null or empty arrays are skipped, so bulkInsert is never called with nothing to insert.
        if (values != null && values.isNotEmpty()) {
            cr.bulkInsert(AssistSearchProvider.getUriConfig(mContext).suggestUri, values)
        }
    }

    fun fetchBuzzWords(query: String): Response {
        val theRequest = AssistSearchRequest(query, appId)
        val status = httpClient.execute(theRequest, 1000, 2500)
        // Non-200 statuses throw here and end the buzz word step in process.
        if (status != HttpURLConnection.HTTP_OK) throw Exception("Failed to send request:$status")
        // The body is read only after execute returned a 200 status.
        return httpClient.receive()
    }

    companion object CursorMapper {

        /**
         * Returns null for a null cursor or zero rows; otherwise one ContentValues per row with
         * _id, type, query and updated.
         */
        fun toContentValues(cursor: Cursor?): Array<ContentValues>? {
            if (cursor != null) {
                val count = cursor.count
                if (count != 0 && cursor.moveToFirst()) {
                    // Sized from count up front, so cursor.position indexes each row's slot from 0
                    // to count - 1.
                    val values = Array(count) { ContentValues() }
                    do {
                        values[cursor.position].put("_id", HistoryTable.getId(cursor))
                        values[cursor.position].put("type", HistoryTable.getType(cursor))
                        values[cursor.position].put("query", HistoryTable.getQuery(cursor))
                        values[cursor.position].put("updated", cursor.getInt(cursor.getColumnIndex("updated")))
                    } while (cursor.moveToNext())
                    return values
                }
            }
            return null
        }
    }
}
