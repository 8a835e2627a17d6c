/*
 * Immutable holder of two flags, showToast and checkFirstStep, which gets value equality and copy
 * from being a data class.
 */
package app.error

data class ErrorProcessParameter(val showToast: Boolean, val checkFirstStep: Boolean)
