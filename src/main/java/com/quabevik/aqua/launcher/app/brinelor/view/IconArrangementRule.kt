/*
 * Lists three icon arrangement choices: EMPTY, BASIC and ORIGINAL.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

enum class IconArrangementRule {
    EMPTY, BASIC, ORIGINAL
}
