/*
 * Holds only a private tag, lazily built from the class's simple name.
 */
package jp.co.weltalin.cybevio.data.util

class  PKCEUtil {
    companion object {
        private val TAG by lazy { PKCEUtil::class.java.simpleName }
    }
}
