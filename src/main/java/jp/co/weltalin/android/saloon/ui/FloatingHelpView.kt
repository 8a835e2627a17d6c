/*
 * Shows a help menu as an overlay beside a floating icon and animates it in and out. showContent
 * inflates a left- or right-hand layout from the icon's position and wires each entry to a
 * ClickListener that calls back here. Attaching then finds the close button, wires it and the
 * backdrop, fires onShow and plays the opening animation once. close animates out before removing
 * the view, dismiss removes it at once, and both end in hide.
 */
package jp.co.weltalin.android.saloon.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.cache.SystemUtil
import app.quasalio.FloatingHelpLog
import app.quasalio.UltTracker
import floatingicon.DragCondition
import saloon.app.feature.home.floating.FloatingHelpCondition
import com.quabevik.aqua.launcher.buzzhome.R
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.saloon.FloatingHelpDialogType

class FloatingHelpView(
    context: Context,
    private var closeMarginTop: Int,
    internal val showDialog: (FloatingHelpDialogType) -> Unit,
    private var onShow: () -> Unit,
    private var onClose: () -> Unit,
    internal val onDelete: () -> Unit
) : ConstraintLayout(context, null, 0) {
    private companion object {
        /**
         * Shared by the scale and fade animators; converting milliseconds to milliseconds leaves
         * it at 300.
         */
        val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(300L)
        val SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L)
    }

    /**
     * Supplies the entry icon resources and the context for the default-launcher check in
     * showContent.
     */
    private val floatingCondition = FloatingHelpCondition { context }
    /**
     * Set on the first attach only, so a later re-attach fires onShow again but does not replay
     * the opening animation.
     */
    private var initialized = false

    private var menuOnLeft = false
    private lateinit var closeButton: View
    internal val tracker = FloatingHelpLog(context)

    /**
     * The sender for this page type is cleared before the view log is sent, and cleared again in
     * hide.
     */
    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.floating_help_background))
        isClickable = true
        UltTracker.clearSender(FloatingHelpLog.pageType)
        UltTracker.logView(context, FloatingHelpLog.pageType, tracker.logs)
    }

    /**
     * Scales the menu and fades the whole overlay between 0 and 1 over ANIMATION_DURATION;
     * callback runs only after a hiding animation ends, so the show path's callback is never
     * called.
     */
    private fun animateMenu(show: Boolean, callback: () -> Unit) {
        val startScale = if (show) 0f else 1f
        val endScale = if (show) 1f else 0f
        findViewById<View>(R.id.floating_help_menu).apply {
            // Measuring with UNSPECIFIED gives natural sizes even before a layout pass, which the
            // pivot needs when this runs straight from onAttachedToWindow.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            closeButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // Scale from the side the menu is anchored to
            (this@FloatingHelpView.parent as? View)?.let {
                // Pivot is in the menu's own coordinates: on the left, a 48 px close button puts
                // it 48 px left of the menu's edge; on the right, a 1080 px parent puts it at x =
                // 1080. Without a parent, pivotX is left unchanged.
                pivotX = if (menuOnLeft) {
                    -closeButton.measuredWidth.toFloat()
                } else {
                    it.width.toFloat()
                }
            }
            // A menu measured at 200 px tall scales about y = 100.
            pivotY = measuredHeight * 0.5f

        }.also { menu ->
            AnimatorSet().apply {
                val scaleX = ObjectAnimator.ofFloat(menu, View.SCALE_X, startScale, endScale)
                val alpha = ObjectAnimator.ofFloat(this@FloatingHelpView, View.ALPHA, startScale, endScale)
                // All three animators share one duration, so the end of scaleY stands for the end
                // of the set.
                val scaleY = ObjectAnimator.ofFloat(menu, View.SCALE_Y, startScale, endScale).apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            if (!show) {
                                callback()
                            }
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    })
                }
                playTogether(scaleX, alpha, scaleY)
                duration = ANIMATION_DURATION
            }.start()
        }
    }

    /**
     * Hidden and reported closed before the log sender is cleared and the view is detached; with
     * no parent the removal is skipped.
     */
    private fun hide() {
        visibility = View.GONE
        onClose()
        UltTracker.clearSender(FloatingHelpLog.pageType)
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Found among the children inflated by showContent, so content must be added before this
        // view is attached.
        closeButton = findViewById<View>(R.id.floating_help_close).apply {
            (layoutParams as? MarginLayoutParams)?.let { params ->
                params.topMargin = closeMarginTop
            }
        }.also {
            it.setOnClickListener(ClickListener(ClickListener.Kind.Close, this))
        }
        setOnClickListener(ClickListener(ClickListener.Kind.Outside, this))
        onShow()
        if (!initialized) {
            initialized = true
            alpha = 1f
            animateMenu(true) {}
        }
    }

    /**
     * Removes the overlay at once, without the closing animation.
     */
    fun dismiss() = hide()

    /**
     * The caller's callback runs after hide, so by then onClose has fired and the view has left
     * its parent.
     */
    fun close(callback: () -> Unit = {}) {
        animateMenu(false) {
            hide()
            callback()
        }
    }

    fun showContent(context: Context, iconView: View, layout: DragCondition) {
        val xOffset = iconView.translationX.toInt()
        // An icon centred in the left half of the screen uses the left-hand layout
        menuOnLeft = iconView.width / 2 + xOffset < layout.screenWidth / 2
        val contentLayout = if (menuOnLeft) {
            R.layout.layout_floating_help_content_view_left
        } else {
            R.layout.layout_floating_help_content_view
        }
        LayoutInflater.from(context).inflate(contentLayout, this, true)

        findViewById<ImageView>(R.id.floating_help_default_home).let { defaultIcon ->
            defaultIcon.setImageResource(when {
                // The icon switches to its done variant when SystemUtil.isDefaultLauncher returns
                // true.
                SystemUtil.isDefaultLauncher(floatingCondition.contextProvider()) -> {
                    R.drawable.floating_icon_default_home_done
                }
                else -> {
                    R.drawable.floating_icon_default_home
                }
            })
            arrayOf<View>(
                defaultIcon,
                findViewById<View>(R.id.floating_help_default_home_text)
            )
        }.forEach {
            val listener = ClickListener(ClickListener.Kind.DefaultHome, this)
            it.setOnClickListener(listener)
        }

        findViewById<ImageView>(R.id.floating_help_buzz_menu).let {
            it.setImageResource(floatingCondition.buzzMenuIconRes())
            val listener = ClickListener(ClickListener.Kind.BuzzMenu, this)
            arrayOf<View>(
                it,
                findViewById<View>(R.id.floating_help_buzz_menu_text)
            ).forEach { view ->
                view.setOnClickListener(listener)
            }
        }

        findViewById<ImageView>(R.id.floating_help_info_badge).let {
            it.setImageResource(floatingCondition.infoBadgeIconRes())
            val listener = ClickListener(ClickListener.Kind.InfoBadge, this)
            arrayOf<View>(
                it,
                findViewById<View>(R.id.floating_help_info_badge_title)
            ).forEach { view ->
                view.setOnClickListener(listener)
            }
        }

        findViewById<ImageView>(R.id.floating_help_app_add).let {
            it.setImageResource(floatingCondition.appAddIconRes())
            val listener = ClickListener(ClickListener.Kind.AppAdd, this)
            arrayOf<View>(
                it,
                findViewById<View>(R.id.floating_help_app_add_title)
            ).forEach { view ->
                view.setOnClickListener(listener)
            }
        }

        // Delete is passed to the host's onDelete; the overlay does not close itself here.
        ClickListener(ClickListener.Kind.Delete, this).let { listener ->
            listOf(
                findViewById<View>(R.id.floating_help_delete),
                findViewById<View>(R.id.floating_help_delete_title)
            ).forEach {
                it.setOnClickListener(listener)
            }
        }
    }
}
