package com.quabevik.aqua.launcher.app

/**
 * Stateless no-op, for callers that require a () -> Unit.
 */
internal object HomeActivityHideEditHomeScreenWithAnimationIfNeed1 : () -> Unit {
    override fun invoke() { // do nothing
    }
}
