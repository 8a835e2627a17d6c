/*
 * Hands out its value once; every later take() returns null.
 */
package oneshot

class SingleUseValue<T>(val value: T) {

    var consumed = false

    fun take(): T? {
        if (consumed) return null
        consumed = true
        return value
    }
}
