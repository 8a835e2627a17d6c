/*
 * Hosts a color picker screen where a saturation/value field and a hue bar choose a color, and
 * applyColor mirrors that color into a preview swatch and a hex text box while a slider sets the
 * preview's opacity. The starting color, opacity and text-mode flag come from intent extras, which
 * onCreate reads before any view exists. The field and bar get that color at once, but the preview
 * and text wait for the bar's first layout pass. Bar changes feed the field's hue, and the field's
 * combined color goes to applyColor, so the field decides the shown color. When a touch finishes,
 * the soft keyboard is hidden unless the focused edit text's tracker was marked touched.
 */
package com.quabevik.appwidget.colorpicker

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.room.s_2
import app.ui.click.ButtonClickListener
import picker.EditorActionListener
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.appwidget.EditTextTouchTracker
import com.quabevik.appwidget.view.SeekBarSelectorView
import com.quabevik.aqua.launcher.buzzhome.R

class ColorPickerActivity : Activity() {
    /**
     * Set from the inputText extra; when true, onCreate posts a delayed call at its end.
     */
    var inputTextMode = false
    /**
     * Last color applied; applyColor ignores a repeat of it, and it starts at 0.
     */
    var currentColor = 0

    lateinit var previewView: View
    lateinit var colorCodeEditText: EditText

    lateinit var opacitySelector: SeekBarSelectorView
    var selectedColor : Int = defaultColor
    /**
     * Percent from 0 to 100, where -1 means opacity does not apply, so the selector is disabled
     * and the preview is drawn fully opaque.
     */
    var opacity : Int = 100

    lateinit var colorPickerField: ColorPickerFieldView
    lateinit var colorPickerBar: ColorPickerBarView

    var inputMethodManager: InputMethodManager? = null

    /**
     * Keeps the hex box as '#' plus up to six hex digits. Each edit of the Editable inside
     * afterTextChanged runs the watcher again, so inserting '#' or deleting one bad character and
     * breaking lets the next pass handle the rest.
     */
    class HexCodeWatcher:TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length == 0 || s[0] != '#')
                s.insert(0, "#")

            val length = s.length
            for (i in 1..length - 1) {
                val charAt = s[i]
                // Accepts only 0-9, a-f and A-F, because ':' is the character after '9' and
                // 'g'/'G' come after 'f'/'F'.
                if (!('a' <= charAt && charAt < 'g')
                    && !('A' <= charAt && charAt < 'G')
                    && !('0' <= charAt && charAt < ':')) {
                    s.delete(i, i + 1)
                    break
                }
            }
            // '#' plus six digits is seven characters, and anything beyond is cut, so an alpha
            // byte cannot be typed in.
            if (s.length > 7)
                s.delete(7, s.length)
        }
    }

    fun applyColor(color:Int) {
        if (currentColor == color)
            return

        currentColor = color
        selectedColor = color
        previewView.setBackgroundColor(color)

        // %08x prints the full ARGB int, with negatives as unsigned hex, and dropping two
        // characters drops the alpha: opaque black -0x1000000 gives ff000000, then 000000.
        val hex = String.format("%08x", color).substring(2)

        // Setting the text runs HexCodeWatcher, which leaves an already valid code unchanged, and
        // the cursor then moves to the end.
        colorCodeEditText.setText("#" + hex)
        colorCodeEditText.setSelection(colorCodeEditText.length())
    }

    fun applyOpacity() {
        // Example: opacity 40 gives alpha 0.4 and a slider value of 40.
        if (opacity != -1) {
            previewView.setAlpha(opacity / 100.0f);
            opacitySelector.setValue(opacity);
        } else {
            previewView.setAlpha(1.0f);
            opacitySelector.setValue(100);
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Children handle the event first, and the checks below run afterwards on whatever view
        // holds focus.
        val handled = super.dispatchTouchEvent(ev)

        when (ev.action) {
            // On down, the focused edit text's tracker is cleared; on up, if it was not marked
            // touched in between, the keyboard is hidden, so a tap elsewhere dismisses it.
            MotionEvent.ACTION_DOWN -> {
                val focus = currentFocus
                if (focus != null) {
                    val tracker = focus.tag
                    if (tracker is EditTextTouchTracker)
                        tracker.touched = false
                }
            }

            MotionEvent.ACTION_UP -> {
                val focus = currentFocus
                if (focus != null) {
                    val tracker = focus.tag
                    if (tracker is EditTextTouchTracker && !tracker.touched) {
                        inputMethodManager!!.hideSoftInputFromWindow(focus.windowToken, 0)
                    }
                }
            }
        }
        return handled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        // Extras are read before super.onCreate and before any view exists, so they only set
        // fields; missing keys keep the defaults of opaque black and 100 percent.
        val intent = getIntent()
        if (intent != null) {
            val extra = intent.getExtras()
            if (extra != null) {
                selectedColor = extra.getInt("color", defaultColor)
                opacity = extra.getInt("opacity", 100)
                inputTextMode = extra.getBoolean("inputText")
            }
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color_picker)

        findViewById<View>(R.id.btnLeft).setOnClickListener(ButtonClickListener(this, 0))
        findViewById<View>(R.id.btnOk).setOnClickListener(ActionClickListener(this, 1))

        previewView = findViewById(R.id.colorPreview)
        colorCodeEditText = findViewById(R.id.colorCodeEditText) as EditText
        colorCodeEditText.addTextChangedListener(HexCodeWatcher())
        colorCodeEditText.setOnEditorActionListener(EditorActionListener(this))
        // Constructed for its side effects on the edit text
        EditTextTouchTracker(colorCodeEditText)

        opacitySelector = findViewById(R.id.opacitySelector) as SeekBarSelectorView
        opacitySelector.listener = ActionDispatcher(this, 3)
        opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
        opacitySelector.setTitle(getString(R.string.opacity));
        if (opacity == -1)
            opacitySelector.isEnabled = false;

        colorPickerField = findViewById(R.id.colorPickerField) as ColorPickerFieldView
        // Both field callbacks go to applyColor, so dragging updates the preview and text live.
        colorPickerField.setListener(object: ColorPickerFieldView.OnColorChangeListener {
            override fun onColorChanging(color: Int) {
                applyColor(color)
            }

            override fun onColorChanged(color: Int) {
                applyColor(color)
            }
        })
        colorPickerField.setColor(selectedColor)

        colorPickerBar = findViewById(R.id.colorPickerBar) as ColorPickerBarView
        // A hue change from the bar becomes the field's base, the field keeps its saturation and
        // value, and the field's combined color is what gets applied.
        colorPickerBar.setListener(object: ColorPickerBarView.OnColorChangeListener {
            override fun onColorChanging(color: Int) {
                colorPickerField.setBaseColor(color)
                applyColor(colorPickerField.getColor())
            }

            override fun onColorChanged(color: Int) {
                colorPickerField.setBaseColor(color)
                applyColor(colorPickerField.getColor())
            }
        })
        colorPickerBar.setColor(selectedColor)

        // Runs once after the bar's first layout and then removes itself; only then are the
        // preview and text set from selectedColor and the opacity applied.
        colorPickerBar.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                colorPickerBar.removeOnLayoutChangeListener(this)
                applyColor(selectedColor)
                applyOpacity()
            }
        })

        // Waits 300 ms after onCreate, and runs only when the inputText extra was true.
        if (inputTextMode)
            Handler().postDelayed(s_2(this, 2), 300);
    }

    override fun onStop() {
        super.onStop()
        // Closing on stop means the picker does not survive leaving the screen, so reopening
        // starts again from the intent.
        finish()
    }

    companion object {
        /**
         * Opaque black in ARGB.
         */
        val defaultColor = -0x1000000
        val defaultIndex = 0
    }

}
