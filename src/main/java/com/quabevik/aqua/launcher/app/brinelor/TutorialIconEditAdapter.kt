/*
 * Lists the icon options for the current mode and keeps exactly one of them selected and bold. A
 * tap on another item moves the selection through swapSelectedViews and reports the mode and the
 * tapped option to the callback. The view type follows iconMode and chooses between the pattern
 * layout and the style layout.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import textstyle.TextStyleHelper

internal class TutorialIconEditAdapter(val callback : (TutorialIconMode, TutorialChangeIconValues) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedView: TutorialIconViewHolder? = null
    var previousView: TutorialIconViewHolder? = null
    var iconMode = TutorialIconMode.ICON_PATTERN_MODE
    /**
     * Computed once from the initial mode. A later change to iconMode does not refresh this list.
     */
    var iconValues = TutorialChangeIconValues.valuesFor(iconMode)
        internal set

    override fun getItemCount(): Int {
        return iconValues.size
    }

    /**
     * 0 and 1 match the layout choice in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (iconMode == TutorialIconMode.ICON_PATTERN_MODE)
            return 0
        else
            return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TutorialIconViewHolder
        val tutorialChangeIconValues = iconValues[position]
        holder.titleText.setText(tutorialChangeIconValues.title)
        holder.itemView.tag = tutorialChangeIconValues
        // While nothing is selected, binding the HOME_PACK item makes it the bold selection.
        if (selectedView == null && tutorialChangeIconValues === TutorialChangeIconValues.HOME_PACK) {
            holder.titleText.isSelected = true
            val text = holder.titleText.text.toString()
            val styledText = SpannableString(text)
            styledText.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, 0)
            holder.titleText.text = styledText
            selectedView = holder
            previousView = null
        }
        holder.itemView.setOnClickListener {
            // Tapping the item that is already selected does nothing.
            if (selectedView !== holder) {
                // The tapped holder is placed in previousView so that swapping makes it the
                // selection and the old selection becomes previousView.
                previousView = holder
                swapSelectedViews()
                callback(iconMode, tutorialChangeIconValues)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tutorialIconViewHolder: TutorialIconViewHolder
        val view: View
        if (viewType == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.tutorial_icon_pattern_item_view, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.tutorial_icon_style_item_view, parent, false)
        }

        tutorialIconViewHolder = TutorialIconViewHolder(view)
        return tutorialIconViewHolder
    }

    /**
     * Unbolds the current selection, bolds previousView, then exchanges the two fields. If either
     * field is null, only the other one is restyled.
     */
    fun swapSelectedViews() {
        val selectedView = if (this.selectedView != null) this.selectedView!!.titleText else null
        val previousView = if (this.previousView != null) this.previousView!!.titleText else null
        selectedView?.apply {
            isSelected = false
            text = TextStyleHelper.defaultInstance.styleText(this.text.toString(), false)
        }
        previousView?.apply {
            isSelected = true
            text = TextStyleHelper.defaultInstance.styleText(this.text.toString(), true)
        }
        val holder = this.selectedView
        this.selectedView = this.previousView
        this.previousView = holder
    }

    fun getSelectedIconValues(): TutorialChangeIconValues? {
        // Reads the option from the selected item's tag. Returns null when nothing is selected or
        // no tag is set.
        return if (selectedView != null && selectedView!!.itemView != null && selectedView!!.itemView.tag != null) selectedView!!.itemView.tag as TutorialChangeIconValues else null

    }
}
