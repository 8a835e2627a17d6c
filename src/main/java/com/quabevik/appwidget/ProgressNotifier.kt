package com.quabevik.appwidget

import android.content.Context
import io.reactivex.subjects.PublishSubject

class ProgressNotifier(
    val context: Context,
    val title: String
) {

    data class Progression(val progress: Long, val max: Long)

    val progressSubject = PublishSubject.create<Progression>()
}
