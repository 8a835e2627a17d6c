/*
 * Declares two callbacks, onStart and onFinish, that take no arguments and return nothing.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

interface TutorialStepListener {
    fun onStart()
    fun onFinish()
}
