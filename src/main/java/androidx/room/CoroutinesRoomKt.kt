package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import app.telvatra.TelvaTraHelper

/**
 * Creates a cold [Flow] that runs the database block built from [inTransaction], [db],
 * [tableNames] and [callable] for each collector.
 */
@Suppress("UNCHECKED_CAST")
public fun <R> createFlow(
    db: RoomDatabase,
    inTransaction: kotlin.Boolean,
    tableNames: Array<String>,
    callable: Callable<R>
): Flow<R> {
    // The block is built with a null continuation, and flow() runs it again for each collector.
    val rawFlow = `CoroutinesRoom$Companion$createFlow$1`(inTransaction, db, tableNames, callable, null)
    return flow(rawFlow as suspend FlowCollector<R>.() -> Unit)
}

/**
 * Runs [callable] directly when the database is open and already in a transaction,
 * otherwise runs it on a database dispatcher.
 */
public suspend fun <R> execute(
    database: RoomDatabase,
    inTransaction: kotlin.Boolean,
    callable: Callable<R>
): R {
    // Inside an open transaction the callable runs on the current thread. This keeps it on the
    // thread that holds the transaction.
    if (database.isOpen && database.inTransaction()) {
        return callable.call()
    }

    // Prefer the dispatcher of an enclosing transaction, otherwise pick one of the database's dispatchers.
    val dispatcher = coroutineContext[TransactionElement]?.transactionDispatcher ?: if (inTransaction) {
        TelvaTraHelper.getTransactionDispatcher(database)
    } else {
        TelvaTraHelper.getQueryDispatcher(database)
    }
    // Otherwise the call runs on the dispatcher chosen above, and the caller suspends until it
    // returns.
    return withContext(dispatcher) {
        callable.call()
    }
}
