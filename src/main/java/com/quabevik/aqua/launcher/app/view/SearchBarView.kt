/*
 * Inflates the search bar layout and routes its taps to a SearchBarListener. The search text hands
 * off to the edit text and calls onDragModeBack; the setting and visibility-mode views go to
 * onViewClick; the drop-drag-mode back and save views go to onDragModeBack and onDragModeSave.
 * animateIn reverses the hand-off by fading the edit text out, then fading the search text and
 * setting button in. The view observes an AppDrawerViewModel's searchBarStatus with observeForever
 * and unregisters when the model is replaced or the view detaches.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.ClearableEditText
import logging.ErrorLogger
import java.util.concurrent.TimeUnit

class SearchBarView: ConstraintLayout {

    private val statusObserver = Observer<SearchBarViewStatus> {
    }

    private var viewModel: AppDrawerViewModel? = null

    @JvmField var listener: SearchBarListener? = null

    @JvmField var searchTextView: View? = null

    @JvmField var searchEditText: ClearableEditText? = null

    @JvmField var settingButton: ImageView? = null

    constructor(context: Context, attr: AttributeSet) : super(context, attr, 0) {
        LayoutInflater.from(context).inflate(R.layout.layout_seach_bar_view, this, true)

        // Text Search
        findViewById<View>(R.id.search_text_view)?.let { view ->
            searchTextView = view.apply {
                // A tap opens the search (the listeners' onDragModeBack: the drawers' search panel);
                // the edit text takes the search text's place until animateIn puts it back.
                setOnClickListener {
                    searchEditText?.apply { alpha = 1f; visibility = View.VISIBLE }
                    it.visibility = View.INVISIBLE
                    listener?.onDragModeBack()
                }
            }
        }
        // The edit text starts invisible, so isEditTextVisible is false and animateIn does nothing
        // until the edit text is shown, for example by a tap on the search text.
        findViewById<ClearableEditText>(R.id.search_edit_text_layout).run {
            visibility = View.INVISIBLE
            searchEditText = this
        }

        // Base
        // The drawers' more menu (the listeners' onViewClick).
        settingButton = findViewById<ImageView>(R.id.setting_button).apply {
            setOnClickListener {
                listener?.onViewClick(it)
            }
        }

        // Only Visibility Mode
        findViewById<View>(R.id.image_view_back_visibility_mode)?.run {
            setOnClickListener {
                listener?.onViewClick(it)
            }
        }
        findViewById<View>(R.id.hidden_apps_actionbar_save_visibility_mode)?.run {
            setOnClickListener {
                listener?.onViewClick(it)
            }
        }

        // Drop Drag Mode
        findViewById<View>(R.id.image_view_back_drop_drag_mode)?.run {
            setOnClickListener {
                listener?.onDragModeBack()
            }
        }
        findViewById<View>(R.id.view_save_drop_drag_mode)?.run {
            setOnClickListener {
                listener?.onDragModeSave()
            }
        }
    }

    fun animateIn() {
        if(!isEditTextVisible()) {
            return
        }

        val mode = AnimatorSet()
        val doFadeIn = AnimatorSet()

        // Right margin of the search text, or 0 when its layout params carry no margins.
        val rightMargin = when(val lp = searchTextView?.layoutParams) {
            is ViewGroup.MarginLayoutParams -> lp.rightMargin
            else -> 0
        }
        // The setting button is set VISIBLE at fade-in start only when that margin reaches the
        // search_text_view_end_margin_diff dimension; otherwise only its alpha changes.
        val searchNeedShift = rightMargin >= resources.getDimensionPixelSize(R.dimen.search_text_view_end_margin_diff)

        doFadeIn.playTogether(fadeIn(searchTextView), createAlphaAnimator(settingButton, 0f, 1f, FADE_IN_DURATION, VisibilityAnimatorListener(searchNeedShift, settingButton)))
        doFadeIn.cancel()

        val searchHint = AnimatorSet()
        // The edit text fades out for 150 ms and ends INVISIBLE through HideViewListener, then
        // both fade-ins run together for another 150 ms, about 300 ms in all.
        searchHint.playSequentially(fadeOut(searchEditText), doFadeIn)

        mode.playTogether(searchHint)
        mode.start()

        // Called at once, before the animation finishes.
        listener?.onSearchBarShown()
    }

    /**
     * ignoreDrawable becomes the listener's showOnStart, so by default the view is set VISIBLE
     * when the fade starts.
     */
    fun fadeIn(icon: View?, ignoreDrawable: Boolean = true): ObjectAnimator {
        return createAlphaAnimator(icon, 0f, 1f, FADE_IN_DURATION, VisibilityAnimatorListener(ignoreDrawable, icon))
    }

    fun fadeOut(view: View?): ObjectAnimator {
        return createAlphaAnimator(view, 1f, 0f, FADE_OUT_DURATION, HideViewListener(view))
    }

    fun createAlphaAnimator(view: View?, start: Float, end: Float, duration: Long, listener: Animator.AnimatorListener): ObjectAnimator {
        // View.ALPHA.name is the property name "alpha", which ObjectAnimator drives through the
        // view's alpha setter.
        return ObjectAnimator.ofFloat(view, View.ALPHA.name, start, end).apply {
            addListener(listener)
            setDuration(duration)
        }
    }

    fun isEditTextVisible(): Boolean {
        return searchEditText?.visibility == View.VISIBLE
    }

    fun getEditText(): EditText? {
        return searchEditText?.getEditTextView()
    }

    /**
     * Stop observing, since an observeForever registration stays in place until it is removed
     * explicitly.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel?.searchBarStatus?.removeObserver(statusObserver)
    }

    /**
     * Hands onAction to the edit text for the IME search action.
     */
    fun setActionSearch(onAction: (String) -> Unit) {
        searchEditText?.setEditorAction(EditorInfo.IME_ACTION_SEARCH, onAction)
    }

    fun setApplicationViewModel(value: AppDrawerViewModel?) {
        // Unregister from the previous model first, so at most one model is observed at a time.
        viewModel?.searchBarStatus?.removeObserver(statusObserver)
        viewModel = value

        // observeForever throws IllegalArgumentException when this observer is already registered
        // with a lifecycle owner; that case is logged, not rethrown.
        try {
            value?.searchBarStatus?.observeForever(statusObserver)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.error(e)
        }
    }

    fun setSearchBarListener(listener: SearchBarListener?) {
        this.listener = listener
    }

    interface SearchBarListener {

        fun onSearchStart()

        fun onSearchEnd()

        fun onSearchBarShown()

        fun onSettingsClick()

        fun onViewClick(v: View)

        fun onDragModeBack()

        fun onDragModeSave()
    }

    companion object {
        private const val DEFAULT_VALUE = 0
        private val FADE_OUT_DURATION = TimeUnit.MILLISECONDS.toMillis(150)
        private val FADE_IN_DURATION = TimeUnit.MILLISECONDS.toMillis(150)
    }
}
