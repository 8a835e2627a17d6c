package app.duration

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

class Duration : Comparable<Duration> {
    companion object {
        // Raw values of the positive and negative infinite durations
        @JvmField
        val INFINITE: Long = Long.MAX_VALUE

        @JvmField
        val NEG_INFINITE: Long = -9223372036854775805L

        /**
         * A raw value holds the amount shifted left one bit, with the lowest bit as the unit flag.
         */
        @JvmStatic
        fun compareRaw(rawValue: Long, otherRawValue: Long): Int {
            val delta = rawValue xor otherRawValue
            // A non-negative xor means equal signs, and an odd xor means the unit bits differ; the
            // millisecond value then ranks further from zero.
            if (delta >= 0L && (delta.toInt() and 1) != 0) {
                // Same sign but different units (nanoseconds vs. milliseconds)
                val unitDelta = (rawValue.toInt() and 1) - (otherRawValue.toInt() and 1)
                return if (isNegativeRaw(rawValue)) -unitDelta else unitDelta
            }
            return rawValue.compareTo(otherRawValue)
        }

        @JvmStatic
        fun isInfiniteRaw(rawValue: Long): Boolean = rawValue == INFINITE || rawValue == NEG_INFINITE

        @JvmStatic
        fun getValueIn(rawValue: Long, unit: DurationUnit): Long {
            // The infinities map straight to the Long bounds before any shift or conversion.
            if (rawValue == INFINITE) return Long.MAX_VALUE
            if (rawValue == NEG_INFINITE) return Long.MIN_VALUE

            // The lowest bit tells whether the value is stored in nanoseconds (0) or milliseconds (1)
            val isInNanos = (rawValue.toInt() and 1) == 0
            val sourceUnit = if (isInNanos) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS

            // For example, raw 3 is 1 ms and gives 1000 in MICROSECONDS; TimeUnit.convert clamps
            // on overflow.
            return unit.toTimeUnit().convert(rawValue shr 1, sourceUnit.toTimeUnit())
        }

        @JvmStatic
        fun isNegativeRaw(rawValue: Long): Boolean = rawValue < 0L
    }

    // Every instance holds the zero duration
    override fun compareTo(other: Duration): Int = compareRaw(0L, 0L)

    override fun equals(other: Any?): Boolean = other is Duration

    override fun hashCode(): Int = 0

    override fun toString(): String = "0s"
}
