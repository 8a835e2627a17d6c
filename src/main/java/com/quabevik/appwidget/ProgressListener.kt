/*
 * Turns each progress callback into a Progression value and emits it on the notifier's subject for
 * its subscribers.
 */
package com.quabevik.appwidget

import progress.IconSlot

class ProgressListener(val notifier: ProgressNotifier) : IconSlot {

    override fun onProgress(progress: Long, max: Long) {
        notifier.progressSubject.onNext(ProgressNotifier.Progression(progress, max))
    }
}
