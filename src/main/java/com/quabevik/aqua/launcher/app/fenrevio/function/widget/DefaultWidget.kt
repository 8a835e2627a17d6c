package com.quabevik.aqua.launcher.app.fenrevio.function.widget

import com.quabevik.aqua.launcher.model.FakeItemData

/**
 * The app's own widget kinds (the server's widget types) and the design each falls back to when a
 * theme brings none: the first preset theme's widget (PresetResources.THEME_1).
 */
enum class DefaultWidget(val widgetUri: String) {
    BATTERY("widget-service:/5927"),
    CLOCK("widget-service:/5928"),
    SEARCH("widget-service:/5939");

    companion object {
        /** Adds each kind's default under its type name, keeping entries already there. */
        @JvmStatic
        fun addDefaultItems(fakeItems: MutableMap<String, FakeItemData>) {
            for (kind in values()) {
                if (!fakeItems.containsKey(kind.name)) {
                    fakeItems[kind.name] = FakeItemData().apply { extraDatas = kind.widgetUri.toByteArray(Charsets.UTF_8) }
                }
            }
        }
    }
}
