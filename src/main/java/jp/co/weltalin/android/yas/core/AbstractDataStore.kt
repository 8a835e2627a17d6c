package jp.co.weltalin.android.yas.core

/**
 * The Room DAO of the logs table (BufferDatabase.getLogDao); RoomLogDao implements it, and each
 * of its methods says which SQL it runs. The shrinker had merged unrelated library classes into
 * this one (a kotlinx.serialization Encoder/SerialEncoder, Gson's UnsafeAllocator with its
 * checkInstantiable/newInstance, and setters taking a Typeface or a settings.Config that exists
 * nowhere); nothing in this tree calls those members on the DAO and RoomLogDao implements none of
 * them, so they are left out.
 */
@JvmSuppressWildcards
abstract class AbstractDataStore {

    /** Sets process_state of the rows with the given ids. */
    abstract fun update(version: Int, tasks: List<Long>)

    /** The rows whose process_state equals the argument. */
    abstract fun getPage(limit: Int): List<LogEntry>

    /** The ids of the newest rows, at most the argument many. */
    abstract fun getById(id: Long): List<Long>

    /**
     * Looks up entries by id and then deletes them, so an id with no match hands delete an empty
     * list.
     */
    open fun deleteById(id: Long) {
        delete(getById(id))
    }

    /** Deletes every row whose id is not listed. */
    abstract fun delete(tasks: List<Long>)

    /** Deletes the rows with the listed ids. */
    abstract fun insertAll(tasks: List<Long>)

    /** Inserts the entries and returns their new ids in input order. */
    abstract fun filter(tasks: List<LogEntry>): List<Long>
}
