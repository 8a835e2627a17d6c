/*
 * Creation extras whose map starts with a copy of another instance's entries.
 */
package viewmodel

class CopiedCreationExtras(initialExtras: CreationExtras) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun <T> get(key: CreationExtras.Key<T>): T? {
        return map[key] as? T
    }
}
