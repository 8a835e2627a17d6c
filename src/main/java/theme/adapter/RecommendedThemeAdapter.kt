/*
 * Shows recommended themes in a RecyclerView followed by one "more" cell. Layout resource ids
 * double as view types, so onCreateViewHolder inflates the type it is given and picks the holder
 * by it. Each theme cell loads its image off the main thread and opens the theme's link on tap.
 * The first cell's start margin is read in onCreateViewHolder, which runs before any holder can be
 * bound.
 */
package theme.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quabevik.aqua.launcher.buzzhome.R
import app.homemenu.HomeMenuDialogFragment
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.android.schedulers.AndroidSchedulers
import theme.recommended.RecommendedTheme
import app.ult.tracking2.UltTrackingConstants
import io.reactivex.schedulers.Schedulers

class RecommendedThemeAdapter(
    private val inflater: LayoutInflater,
    private val fragment: HomeMenuDialogFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    val items: MutableList<RecommendedTheme> = mutableListOf()
    @JvmField
    val imageLoader = UltTrackingConstants
    private var initialStartMargin: Int = 0

    // One extra "more" item follows the themes.
    override fun getItemCount() = if (items.size > 0) items.size + 1 else 0

    /**
     * With 3 themes the count is 4: positions 0–2 get the theme layout and position 3 gets the
     * more layout; an empty list shows nothing at all.
     */
    override fun getItemViewType(position: Int): Int = when {
        items.size > position -> R.layout.item_recommended_theme
        else -> R.layout.item_recomended_theme_more
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The more holder needs no binding, because its click handler is set in its own
        // constructor.
        if (holder !is ThemeItemViewHolder) {
            return
        }
        items[position].run {
            // Glide's submit().get() blocks, so it runs on the io scheduler and the bitmap is set
            // on the main thread; a failure leaves the image unchanged.
            MaybeFromCallable<Bitmap> { Glide.with(fragment).asBitmap().load(imageUrl).submit().get() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MaybeCallbackObserver<Bitmap>({ holder.image.setImageBitmap(it) }, {
                    // load errors are ignored
                }, Functions.EMPTY_ACTION))
            holder.card.setOnClickListener {
                val uri = Uri.parse(fenrevioUrl)
                try {
                    // If the fragment has no context, the tap does nothing.
                    fragment.context?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(fragment.context, R.string.toast_not_found_browser, Toast.LENGTH_LONG).show()
                }
            }
            // Only the first cell gets the extra start margin.
            if (position == 0) {
                (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = initialStartMargin
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        initialStartMargin = parent.resources.getDimensionPixelSize(R.dimen.recommend_theme_item_initial_start_margin)
        return inflater.inflate(viewType, parent, false).let {
            when (viewType) {
                R.layout.item_recomended_theme_more -> MoreItemViewHolder(it)
                else -> ThemeItemViewHolder(it)
            }
        }
    }
}
