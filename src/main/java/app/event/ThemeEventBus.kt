/*
 * Shared PublishSubject of BuzzWordResult; subscribers get only items emitted after they
 * subscribe.
 */
package app.event

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import search.BuzzWordResult

object ThemeEventBus {
    val themeSubject: Subject<BuzzWordResult> = PublishSubject.create()
}
