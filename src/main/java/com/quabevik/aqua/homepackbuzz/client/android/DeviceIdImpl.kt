/*
 * Holds a device id string that may be null. Two instances are equal when their values match or
 * both are null, and `hashCode` agrees with that rule.
 */
package com.quabevik.aqua.homepackbuzz.client.android

import com.quabevik.aqua.homepackbuzz.client.DeviceId

class DeviceIdImpl(private val value: String?) : DeviceId {
    companion object {
        private const val PRIME = 31
    }

    override fun getValue(): String? {
        return value
    }

    override fun isNull(): Boolean {
        return value == null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other is DeviceIdImpl) {
            return if (value != null && value == other.value || value == null && other.value == null) {
                true
            } else {
                false
            }
        }

        return false
    }

    override fun hashCode(): Int {
        var hashCode = value?.hashCode() ?: 0
        // A null value hashes to 0 + 31 = 31; otherwise the result is the string's hash plus 31.
        hashCode += PRIME

        return hashCode
    }
}
