/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.weltalin.android.saloon.processor.buzz.word;

public class BuzzWord {}
