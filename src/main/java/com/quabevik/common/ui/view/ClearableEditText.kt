/*
 * A frame layout that wraps child views named by id in XML attributes: an edit text, a clear
 * button, a hint and an action button. After inflation it finds those children, and a text watcher
 * shows or hides the clear button and the hint as the text changes. setEditorAction sends the
 * current text to a callback when the keyboard action fires or the action button is tapped. Each
 * child is optional and is reached through null checks, except through the editTextView property.
 */
package com.quabevik.common.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.quabevik.common.R

class ClearableEditText(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
    companion object {
        const val NONE = 0
    }
    
    private var clearButton: View? = null
    private var hintView: View? = null
    private var editText: EditText? = null
    private var actionButton: View? = null

    private var editTextResId: Int = -1
    private var clearButtonResId: Int = -1
    private var hintResId: Int = -1
    private var actionButtonResId: Int = -1
    private var clearAlwaysVisible: Boolean = false

    /**
     * Attributes are read by raw index in the styleable array. Any id that is not given stays -1
     * (View.NO_ID), so findViewById returns null for it and that child's behaviour is skipped.
     */
    init {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText).run {
                editTextResId = getResourceId(1, -1)
                clearButtonResId = getResourceId(0, -1)
                hintResId = getResourceId(2, -1)
                actionButtonResId = getResourceId(3, -1)
                clearAlwaysVisible = getBoolean(4, false)
                recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The children can only be found here, once inflation has added them. The hint keeps its
        // layout visibility until the first text change.
        editText = findViewById(editTextResId)
        hintView = findViewById(hintResId)
        clearButton = findViewById<View?>(clearButtonResId)?.also {
            it.visibility = if(clearAlwaysVisible) VISIBLE else INVISIBLE

            it.setOnClickListener {
                // Setting empty text fires onTextChanged, which hides the clear button (unless it
                // is always visible) and shows the hint.
                editText?.setText("")
            }
        }
        actionButton = findViewById(actionButtonResId)

        editText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence,
                                           start: Int, count: Int, after: Int) { }

            override fun onTextChanged(
                text: CharSequence,
                start: Int,
                lengthBefore: Int,
                lengthAfter: Int
            ) {
                // For example, typing "a" into an empty field shows the clear button and hides the
                // hint. Deleting it reverses both, except that clearAlwaysVisible keeps the clear
                // button shown.
                clearButton?.let {
                    it.visibility = if(clearAlwaysVisible ||  text.isNotEmpty()) VISIBLE else INVISIBLE
                }

                hintView?.let {
                    it.visibility = if(text.isEmpty()) VISIBLE else INVISIBLE
                }
            }

        })
    }

    fun setEditorAction(imeAction: Int?, editorActionFn: ((String) -> Unit)?) {
        // A null callback changes nothing, so listeners set by an earlier call stay in place. A
        // null imeAction falls back to the search action, and a missing text is passed as "".
        editorActionFn?.let {
            editText?.imeOptions = imeAction ?: EditorInfo.IME_ACTION_SEARCH
            // Returning true consumes every editor action, whatever its action id.
            editText?.setOnEditorActionListener { _, _, _ ->
                editorActionFn(getEditTextString().orEmpty())
                true
            }
            actionButton?.setOnClickListener {
                editorActionFn(getEditTextString().orEmpty())
            }
        }
    }

    fun getEditTextString() = editText?.text?.toString()

    fun getEditTextView() = editText

    /**
     * Property forms for Kotlin callers, whose layouts always hold the edit text: the text is ""
     * when empty, and the view is the inflated edit text.
     */
    val editTextString: String
        @JvmName("editTextStringValue") get() = getEditTextString().orEmpty()

    val editTextView: EditText
        @JvmName("editTextViewValue") get() = editText!!

    /**
     * Only the edit text and the clear button follow the enabled state. The hint and the action
     * button are left as they are.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText?.let { it.isEnabled = enabled }
        clearButton?.let { it.isEnabled = enabled }
    }
}
