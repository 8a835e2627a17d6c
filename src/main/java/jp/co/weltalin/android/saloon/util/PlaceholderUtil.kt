/*
 * Declares an empty class with no members.
 */
package jp.co.weltalin.android.saloon.util

class PlaceholderUtil
