/*
 * Single-method callback that receives a nullable string value.
 */
package callback2

interface StringCallback {
    fun onValue(value: String?)
}
