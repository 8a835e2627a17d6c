/*
 * Shows the locally stored icons for the icon selection screen as a list, wiring the base
 * gallery's adapter, loading callback and error display to views inflated here. onCreateView must
 * run first, because it fills the lateinit views and the used icon names that
 * createLoadingCallback hands on with the image loader and the host activity. Load results that
 * need a message go through showError, which draws an empty message or an error panel into the
 * empty container unless the fragment is paused.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.LoadingCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.ProgressButton
import imageloader.IconImageLoader

class LocalItemGalleryFragment : ItemGalleryFragment() {
    /**
     * Owned by this fragment; its cache is cleared once the view is destroyed.
     */
    private val imageLoader = IconImageLoader()
    private lateinit var contentView: View
    /**
     * Stays null when the host activity is not an ItemIconSelectActivity.
     */
    private var activity: ItemIconSelectActivity? = null
    /**
     * Set between onPause and onResume; while true, showError draws nothing.
     */
    private var paused = false
    /**
     * Filled from the "arg_used_icons" argument in onCreateView and passed to the loading
     * callback.
     */
    private val usedIcons = ArrayList<String>()

    override fun createAdapter(
        items: List<ItemModel>,
        loadingCallback: LoadingCallback
    ): ItemAdapterBase<*> {
        return LocalItemAdapter(items)
    }

    override fun createLoadingCallback(): LoadingCallback {
        return LoadingCallbackImpl(
            recyclerView,
            contentView.context,
            imageLoader,
            iconManager,
            itemContext,
            activity,
            usedIcons
        ) {
            // Clears earlier empty or error content and leaves only the loading view showing
            // before reload starts, so old content never sits under it.
            emptyView.removeAllViews()
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.INVISIBLE
            loadingView.visibility = View.VISIBLE
            reload()
        }
    }

    override lateinit var emptyView: ViewGroup

    override lateinit var loadingView: View

    override lateinit var recyclerView: RecyclerView

    override fun showError(
        error: Throwable?,
        emptyViewParent: ViewGroup,
        loadingCallback: LoadingCallback
    ) {
        // A result that arrives while paused is dropped here.
        if (paused) return
        val context = emptyViewParent.context
        // With no error, the empty layout is inflated straight into the parent and given the
        // no-icons message.
        if (error == null) {
            val message = getString(R.string.itemicon_select_no_icons_bg)
            LayoutInflater.from(context)
                .inflate(R.layout.itemicon_list_error_or_empty_view, emptyViewParent)
            emptyViewParent.findViewById<TextView>(R.id.itemicon_error_text).text = message
        } else {
            // The error panel is always built for the local icon tab with the unknown server error
            // type, and its retry action reloads the list.
            val state = ErrorViewState(
                context,
                emptyViewParent,
                LocalGalleryErrorTap.LocalIcon,
                LocalGalleryErrorType.ServerUnknownError
            ) {
                reload()
            }
            val imageResId = state.type.imageResId
            var titleResId = state.tap.titleResId
            val errorMessageResId = state.type.errorMessageResId
            var buttonTextResId = state.type.buttonTextResId
            if (state.type == LocalGalleryErrorType.ServerChecking) {
                titleResId = 0
            }
            // The local icon tab shows neither a title nor a retry button.
            if (state.tap == LocalGalleryErrorTap.LocalIcon) {
                titleResId = 0
                buttonTextResId = 0
            }

            val imageView = state.view.findViewById<ImageView>(R.id.itemicon_error_image)
            // A zero resource id means that part is not shown; image, title and message then
            // collapse with GONE.
            if (imageResId != 0) {
                imageView.setImageResource(imageResId)
            } else {
                imageView.visibility = View.GONE
            }
            val titleView = state.view.findViewById<TextView>(R.id.itemicon_error_title)
            if (titleResId != 0) {
                titleView.setText(titleResId)
            } else {
                titleView.visibility = View.GONE
            }
            val messageView = state.view.findViewById<TextView>(R.id.itemicon_error_message)
            if (errorMessageResId != 0) {
                messageView.setText(errorMessageResId)
            } else {
                messageView.visibility = View.GONE
            }
            val retryButton: Button = state.view.findViewById<ProgressButton>(R.id.itemicon_retry_button)
            if (buttonTextResId != 0) {
                retryButton.setText(buttonTextResId)
                retryButton.setOnClickListener { state.retry() }
            } else {
                // INVISIBLE, unlike GONE above, keeps the button's space in the layout.
                retryButton.visibility = View.INVISIBLE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (getActivity() is ItemIconSelectActivity) {
            activity = getActivity() as ItemIconSelectActivity
        }
        contentView = inflater.inflate(R.layout.local_item_gallery_fragment, container, false)
        recyclerView = contentView.findViewById(R.id.local_gallery_list)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        loadingView = contentView.findViewById(R.id.local_gallery_loading)
        emptyView = contentView.findViewById(R.id.local_gallery_empty_container)
        val args = arguments
        // Missing arguments or a missing list leave usedIcons unchanged; the list is appended to,
        // not replaced.
        usedIcons.addAll(
            args?.getStringArrayList("arg_used_icons") ?: ArrayList()
        )
        return contentView
    }

    override fun onDestroyView() {
        // The adapter is detached before the base class tears down the view, and the icon cache is
        // then cleared only while a context is still available.
        recyclerView.setAdapter(null)
        super.onDestroyView()
        context?.let { context -> imageLoader.clearCache(context) }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }
}
