/*
 * Pairs a mutable list of BuzzWordItem entries with a Long timestamp.
 */
package search

import jp.co.weltalin.android.saloon.util.BuzzWordItem

class BuzzWordResult(val buzzWords: ArrayList<BuzzWordItem>, val timestamp: Long)
