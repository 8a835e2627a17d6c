/*
 * Compound view that inflates the search-guide contents into itself and exposes setters taking
 * resource ids for its image, number icon, query, text and title. @JvmOverloads also generates a
 * two-argument constructor, which layout inflation uses. The child views are looked up once in
 * init, so every setter works only after construction.
 */
package ui.searchguide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.customlog.R as CustomLogR

/**
 * The attrs parameter is passed on to the superclass.
 */
class SearchGuideLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    lateinit var imageView: ImageView
    lateinit var numberIcon: ImageView
    lateinit var searchQuery: EditText
    lateinit var textView: TextView
    lateinit var titleTextView: TextView

    /**
     * The ids come from two resource classes: number and search_query from the app, and title,
     * image and text from the customlog module.
     */
    init {
        inflate(context, R.layout.layout_search_guide_contents, this)
        this.numberIcon = findViewById(R.id.number)
        this.titleTextView = findViewById(CustomLogR.id.title)
        this.imageView = findViewById(CustomLogR.id.image)
        this.textView = findViewById(CustomLogR.id.text)
        this.searchQuery = findViewById(R.id.search_query)
    }

    fun setImage(resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setNumber(resId: Int) {
        numberIcon.setImageResource(resId)
    }

    /**
     * The string is resolved through the view's context, and an unknown id throws
     * Resources.NotFoundException. The same applies to setText and setTitle.
     */
    fun setQuery(resId: Int) {
        searchQuery.setText(context.getString(resId))
    }

    fun setText(resId: Int) {
        textView.text = context.getString(resId)
    }

    fun setTitle(resId: Int) {
        titleTextView.text = context.getString(resId)
    }
}
