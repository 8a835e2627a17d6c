/*
 * Keeps FidoLog records, each holding a last failure time and a last promotion time, keyed by
 * string in insertion order. toString turns the map into JSON with Gson, using the fido_ names as
 * field keys.
 */
package jp.co.weltalin.cybevio.data.storage

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal class FidoLogList : LinkedHashMap<String, FidoLogList.FidoLog>() {
    data class FidoLog(
        @field:SerializedName("fido_last_failure_time") var lastFailureTime: Long,
        @field:SerializedName("fido_last_promotion_time") var lastPromotionTime: Long
    )

    /**
     * An empty map gives an empty string rather than "{}".
     */
    override fun toString() = if (size == 0) "" else Gson().toJson(this)

    /**
     * These overrides only pass each call on to LinkedHashMap unchanged.
     */
    override fun containsKey(key: String): Boolean = super.containsKey(key)

    override fun containsValue(value: FidoLog): Boolean = super.containsValue(value)

    override fun get(key: String): FidoLog? = super.get(key)

    override fun getOrDefault(key: String, defaultValue: FidoLog): FidoLog =
        super.getOrDefault(key, defaultValue)

    override fun remove(key: String): FidoLog? = super.remove(key)

    override fun remove(key: String, value: FidoLog): Boolean = super.remove(key, value)
}
