package selection

/** Takes the selected item and returns what it made of it (PairedCallback runs its statement on the database it is given). */
interface ItemSelectionListener {
    fun apply(item: Any?): Any?
}
