package data

/** Holds a [store] that takes a batch of records at once (PairedCallback hands it the panel configurations). */
class DataRepository(@JvmField val store: Store) {
    interface Store {
        fun submitAll(items: Iterable<*>)
    }
}
