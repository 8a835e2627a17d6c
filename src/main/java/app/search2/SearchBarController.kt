/*
 * Holds the search bar's text view and the placeholder views, both found by the same id in one
 * container. subscribeSearchText sets the placeholder string on the main thread. It registers that
 * subscription in compositeDisposable, so clearing or disposing the composite cancels a pending
 * update. disposable starts as EmptyDisposable, so disposing it before anything else is assigned
 * does nothing.
 */
package app.search2

import android.view.ViewGroup
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.EmptyDisposable

internal class SearchBarController(private val container: ViewGroup?) {
    @JvmField
    val placeholderViews: PlaceholderViews = PlaceholderViews(container)
    @JvmField
    val searchTextView: TextView? = container?.findViewById<TextView>(R.id.search_text)
    /**
     * Null when the container or its context is null; setText then shows empty text.
     */
    val placeholderText: String? = container?.context?.getString(R.string.search_bar)
    @JvmField
    var disposable: Disposable = EmptyDisposable.INSTANCE
    val compositeDisposable = CompositeDisposable()

    fun subscribeSearchText(): Disposable {
        // With no words to show, the bar shows its placeholder, which a tap takes to the search screen.
        return io.reactivex.internal.operators.completable.CompletableFromAction { searchTextView?.setText(placeholderText) }
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe()
                .apply {
                    // Registering here lets one dispose of compositeDisposable cancel every
                    // pending text update.
                    compositeDisposable.add(this)
                }
    }
}
