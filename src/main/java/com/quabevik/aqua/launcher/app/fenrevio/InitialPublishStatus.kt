/*
 * Lists two initial publish status values, PRIVACY and UNCHECKED.
 */
package com.quabevik.aqua.launcher.app.fenrevio

enum class InitialPublishStatus {
    PRIVACY, UNCHECKED
}
