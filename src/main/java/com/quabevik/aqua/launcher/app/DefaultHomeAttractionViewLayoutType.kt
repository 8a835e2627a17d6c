package com.quabevik.aqua.launcher.app

/** The Kotlin callers' name for DefaultHomeAttractionView.LayoutType. */
typealias DefaultHomeAttractionViewLayoutType = DefaultHomeAttractionView.LayoutType
