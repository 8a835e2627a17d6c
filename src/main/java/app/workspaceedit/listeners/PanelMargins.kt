/*
 * Holds the inner and outer margins for one panel id, and the getters report a null margin as 0.
 */
package app.workspaceedit.listeners

class PanelMargins(
    val panelId: Long?,
    private var inMargin: Int?,
    private var outMargin: Int?) {

    fun getInMargin(): Int {
        return inMargin ?: 0
    }

    fun getOutMargin(): Int {
        return outMargin ?: 0
    }

    override fun equals(other: Any?): Boolean {
        return other is PanelMargins
                && other.inMargin == this.inMargin
                && other.outMargin == this.outMargin
                && other.panelId == this.panelId
    }

    override fun hashCode(): Int {
        // Example: panelId 2, inMargin 4 and outMargin 8 give (2*31+4)*31+8 = 2054. A null margin
        // hashes like 0 but does not compare equal to 0.
        var hash : Int = (panelId ?: -1).toInt()
        hash = (hash * 31) + getInMargin()
        hash = (hash * 31) + getOutMargin()
        return hash
    }
}
