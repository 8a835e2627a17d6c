/*
 * Shows a search bar above a block of trending words that arrive by broadcast and lays those words
 * out in rows with ConstraintSet. The view is built once after inflation: setUpViews wires the
 * click handlers, sizes the word area and registers the broadcast receiver. Each broadcast is
 * filtered in the receiver and handed to showSuddenWords, which rebuilds and places the word
 * views. reportAndRefresh logs page tracking and asks BuzzWordService for new words, limited by
 * lastUpdateTime. The registration flag is shared by setUpViews and the attach and detach
 * callbacks so the receiver is registered at most once at a time.
 */
package com.quabevik.aqua.launcher.app.view

import app.launcher.home.core.base.search.SearchPanelClickListener
import app.launcher.home.core.base.search.SuddenWordClickListener
import app.launcher.home.core.base.HomePrefs
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Parcelable
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import shared.lib.android.util.web.IntentBuilder
import shared.lib.android.util.web.intent.IntentLauncher
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.buzzhome.R
import java.util.ArrayList
import java.util.Calendar
import jp.co.weltalin.android.saloon.service.BuzzWordService
import jp.co.weltalin.android.saloon.util.BuzzWordItem
import jp.co.weltalin.android.ult.UltConst

class SearchPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    val intentBuilder = IntentBuilder(context)
    /**
     * Time in milliseconds of the last refresh request made by reportAndRefresh; it starts at 0,
     * so the first call always asks for new words.
     */
    var lastUpdateTime: Long = 0
    /**
     * Holds the last value passed to setFreeCopyright, which reportAndRefresh reports as ON or
     * OFF.
     */
    private var freeCopyright = false
    private var buzzWordReceiverRegistered = false

    var buzzWordReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent leaves list null, so the let block is skipped and the shown words stay
            // as they are.
            val list = intent?.getParcelableArrayListExtra<Parcelable>("buzzword")
            // This local shadows the field; null or 0 makes showSuddenWords fall back to the
            // current time.
            val lastUpdateTime = intent?.getLongExtra("buzzword_last_update_time", 0L)
            list?.let {
                val buzzWords = ArrayList<BuzzWordItem>()
                for (item in list) {
                    if (item is BuzzWordItem) {
                        buzzWords.add(item)
                    }
                }
                // INVISIBLE hides the words but keeps their space, so the panel height does not
                // change.
                if (buzzWords.isEmpty()) {
                    val suddenWordContainer = findViewById<View>(R.id.sudden_word_container)
                    suddenWordContainer.visibility = View.INVISIBLE
                    return
                }
                showSuddenWords(this@SearchPanelView, buzzWords, lastUpdateTime)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // setUpViews already registers during inflation and sets the flag, so the first attach
        // skips this; it only registers again after a detach.
        if (buzzWordReceiver != null && !buzzWordReceiverRegistered) {
            context.registerReceiver(buzzWordReceiver, IntentFilter("jp.co.weltalin.android.saloon.UPDATE_BUZZWORD"), Context.RECEIVER_NOT_EXPORTED)
            buzzWordReceiverRegistered = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (buzzWordReceiver != null && buzzWordReceiverRegistered) {
            context?.unregisterReceiver(buzzWordReceiver)
            // Clearing the flag means a second detach does not unregister the receiver again.
            buzzWordReceiverRegistered = false
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setUpViews()
    }

    companion object {
        @JvmField
        val YAHOO_URL: Uri = Uri.parse("https://yahoo.jp/ZQ1In0")

        @JvmStatic
        fun showSuddenWords(searchPanelView: SearchPanelView, buzzWords: List<BuzzWordItem>, lastUpdateTime: Long?) {
            val suddenWordsContainer = searchPanelView.findViewById<View>(R.id.sudden_word_container)
            suddenWordsContainer.visibility = View.VISIBLE
            val suddenWordLayout = searchPanelView.findViewById<ConstraintLayout>(R.id.sudden_words)
            val displayMetrics = DisplayMetrics()
            val windowManager = searchPanelView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // The usable width is the screen width minus the word layout's side padding; it caps
            // each word's width and is the budget for one line.
            val width = displayMetrics.widthPixels - suddenWordLayout.paddingLeft - suddenWordLayout.paddingRight
            // Old word views are removed, so each call rebuilds the list from scratch.
            suddenWordLayout.removeAllViews()

            TransitionManager.beginDelayedTransition(searchPanelView)

            val cal = java.util.Calendar.getInstance()
            // The hour and minute are passed as plain numbers, so 9:05 becomes "9" and "5" with no
            // leading zero.
            cal.timeInMillis = if (lastUpdateTime != null && lastUpdateTime != 0L) lastUpdateTime else System.currentTimeMillis()
            val time = searchPanelView.context?.resources?.getString(R.string.sudden_raise_last_time,
                    cal.get(Calendar.HOUR_OF_DAY).toString(), cal.get(Calendar.MINUTE).toString())

            val timeTextView = searchPanelView.findViewById<TextView>(R.id.sudden_raise_last_time)
            timeTextView?.text = time

            for (buzzWordItem in buzzWords) {

                // Invalid items are skipped before inflation, so they never take a line.
                if (!buzzWordItem.isValid)
                    continue

                val view = (LayoutInflater.from(searchPanelView.context).inflate(R.layout.sudden_word, suddenWordLayout, false) as? TextView)?.apply {
                    text = buzzWordItem.title
                    visibility = View.VISIBLE
                    // A generated id is needed because ConstraintSet refers to views only by id.
                    id = ViewCompat.generateViewId()
                }
                view?.setOnClickListener(SuddenWordClickListener(searchPanelView, buzzWordItem))
                suddenWordLayout.addView(view)
            }

            val context = searchPanelView.context

            val set = ConstraintSet()
            // The clone copies the constraints of the views just added; the connect calls below
            // change this copy, which only takes effect in applyTo.
            set.clone(suddenWordLayout)

            var rowSpace = 0
            var prevWord: TextView? = null

            val wordPaddingLeft = context.resources.getDimensionPixelOffset(R.dimen.sudden_word_text_view_padding_left)
            val wordPaddingTop = context.resources.getDimensionPixelOffset(R.dimen.sudden_word_text_view_padding_top)
            val wordPaddingRight = context.resources.getDimensionPixelOffset(R.dimen.sudden_word_text_view_padding_right)
            val wordPaddingBottom = context.resources.getDimensionPixelOffset(R.dimen.sudden_word_text_view_padding_bottom)

            // At most four lines; a line takes at most two words, and a second word only when it fits
            // and the first one is narrower than half the width
            var line = 0
            var word_index_in_line = 0
            for(i in 0 until suddenWordLayout.childCount){
                val suddenWord = suddenWordLayout.getChildAt(i) as TextView
                suddenWord.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), 0)
                val wordWidth = suddenWord.measuredWidth
                // A new line starts when the word does not fit the space left, when nothing is
                // placed yet, when the previous word takes half the width or more, or when the
                // line already holds two words.
                if((rowSpace <= wordWidth) || prevWord == null || prevWord.measuredWidth >= width/2 || word_index_in_line >= 2){
                    // A fifth line is never started; the words not placed are removed after the
                    // loop.
                    if(line == 4) break
                    else{
                        set.connect(suddenWord.id, 1, suddenWordLayout.id, 1) //Horizontal_Start
                        // line is still the 0-based index here, so 3 means the fourth and last
                        // line, which gets no bottom border.
                        if(line == 3) suddenWord.setBackgroundResource(R.drawable.sudden_word_bg_right_border)
                        else suddenWord.setBackgroundResource(R.drawable.sudden_word_bg_right_bottom_border)
                        suddenWord.setPadding(wordPaddingLeft, wordPaddingTop, wordPaddingRight, wordPaddingBottom)
                        rowSpace = width - suddenWord.measuredWidth
                        // prevWord is the last word of the line above; it loses its right border,
                        // is stretched to the parent's end, and the new word is placed below it.
                        if(prevWord != null){
                            prevWord!!.setBackgroundResource(R.drawable.sudden_word_bg_bottom_border)
                            prevWord!!.setPadding(wordPaddingLeft, wordPaddingTop, wordPaddingRight, wordPaddingBottom)
                            set.connect(prevWord!!.id, 2, suddenWordLayout.id, 2) // Horizontal_End
                            set.connect(suddenWord.id, 3, prevWord!!.id, 4, 0) // To_Bottom
                        }
                        prevWord = suddenWord
                        word_index_in_line = 0
                        ++line
                    }
                }else{
                    // Side numbers follow ConstraintSet's constants: 1 and 2 are left and right, 3
                    // and 4 top and bottom, 5 the baseline; the two words are chained and aligned
                    // on the baseline.
                    set.connect(prevWord!!.id, 2, suddenWord.id, 1) // Prev_end_to_start
                    set.connect(suddenWord.id, 1, prevWord!!.id, 2, 0) // To_end
                    set.connect(suddenWord.id, 5, prevWord!!.id, 5) // Baseline_align
                    prevWord = suddenWord
                    rowSpace -= wordWidth
                }
                // After a line starts the count is 1, after a second word it is 2, which forces
                // the next word onto a new line.
                ++word_index_in_line
            }
            // The last placed word is stretched to the parent's end like every other line end.
            if(prevWord != null){
                set.connect(prevWord!!.id, 2, suddenWordLayout.id, 2)
            }

            // Every child after the last placed word is removed; the range is fixed before the
            // loop, so the same index is removed each time. If no word was placed, indexOfChild
            // returns -1 and all children are removed.
            val removeStartIdx = suddenWordLayout.indexOfChild(prevWord) + 1
            for(i in removeStartIdx until suddenWordLayout.childCount){
                suddenWordLayout.removeViewAt(removeStartIdx)
            }

            set.applyTo(suddenWordLayout)
        }

        @JvmStatic
        fun openSearchUri(searchPanelView: SearchPanelView, uri: Uri) {
            // prepare is called before each build, so every search starts from a freshly prepared
            // builder.
            searchPanelView.intentBuilder.prepare()
            val intent: Intent = searchPanelView.intentBuilder.build(uri)
            // When launch returns false, a long toast is shown and nothing else happens.
            if (!IntentLauncher.launch(searchPanelView.context, intent)) {
                Toast.makeText(searchPanelView.context, R.string.web_activity_is_not_found, Toast.LENGTH_LONG)
                        .show()
            }
        }
    }

    fun setUpViews() {
        // One listener serves all three views; it tells them apart itself.
        val clickListener = SearchPanelClickListener(this)
        findViewById<View>(R.id.y_logo).setOnClickListener(clickListener)
        findViewById<View>(R.id.voice_icon).setOnClickListener(clickListener)
        findViewById<View>(R.id.search_container).setOnClickListener(clickListener)

        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The sample word is inflated without a parent and measured with an unspecified width,
        // only to find the height of one line.
        var heightView = LayoutInflater.from(context).inflate(R.layout.sudden_word, null) as TextView

        // The word area is four word lines high
        heightView.measure(0, View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST))
        var wordLayout = findViewById<View>(R.id.sudden_words)
        wordLayout.layoutParams.height = heightView.measuredHeight * 4

        val buzzWordUpdateFilter = IntentFilter()
        buzzWordUpdateFilter.addAction("jp.co.weltalin.android.saloon.UPDATE_BUZZWORD")
        // The flag set next stops onAttachedToWindow from registering the same receiver a second
        // time.
        context.registerReceiver(buzzWordReceiver, buzzWordUpdateFilter, Context.RECEIVER_NOT_EXPORTED)
        buzzWordReceiverRegistered = true

        // The stored theme choice is applied at setup; later changes need a call to
        // setFreeCopyright.
        val isFreeCopyright = HomePrefs.FREE_COPYRIGHT_THEME.getValue(context)

        setFreeCopyright(isFreeCopyright)
    }

    fun reportAndRefresh() {
        UltTracker.startPage(UltConst.PageType.HOME_SEARCH_PANEL)
        UltTracker.logViewForType(context, UltConst.PageType.HOME_SEARCH_PANEL)

        UltTracker.logClick(context, UltConst.PageType.HOME_SEARCH_PANEL, UltConst.Sec.FR_COPY, if (freeCopyright) UltConst.Slk.ON else UltConst.Slk.OFF)

        val now = System.currentTimeMillis()
        // Refresh the buzz words at most every five minutes
        if (lastUpdateTime + 300000L < now) {
            BuzzWordService.enqueueRefresh(context)
            lastUpdateTime = now
        }
    }

    fun setFreeCopyright(freeCopyright: Boolean) {
        this.freeCopyright = freeCopyright

        // The free theme shows a transparent background and hides the logo; the other branch
        // restores both and the plain search icon.
        if (freeCopyright) {
            setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.y_logo).visibility = View.GONE
            findViewById<ImageView>(R.id.search_icon).setImageResource(R.drawable.search_panel_ic_yahoo)
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f5f5f5))
            findViewById<View>(R.id.y_logo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.search_icon).setImageResource(R.drawable.search_panel_ic_search)
        }
    }
}
