/*
 * A vertical panel offering two apply methods, append and overwrite, each with a short icon
 * animation, plus a complete button. init inflates the layout and routes both method buttons
 * through one shared WallpaperPickerClickListener and the complete button through a
 * ClickDispatcher. It then reads the stored fenrevioApplyMethod preference to set the mode and the
 * buttons' selected states. Each play method runs a two-stage ViewPropertyAnimator sequence whose
 * second stage installs a show or hide listener. The handler and the three Runnable fields are
 * exposed for other code to post.
 */
package com.quabevik.aqua.launcher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import ads.banner.MiscUtils
import app.clicks.ClickDispatcher
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.wallpaper.picker.WallpaperPickerClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import java.util.concurrent.TimeUnit

class FenreVioApplyView(context: Context, set: AttributeSet?) : LinearLayout(context, set, 0) {

    companion object {
        /**
         * TimeUnit.MILLISECONDS.toMillis returns its argument unchanged, so these are 500, 400,
         * 2000 and 1000 ms.
         */
        val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        val STAGGER_DELAY = TimeUnit.MILLISECONDS.toMillis(400)
        val HOLD_DURATION = TimeUnit.SECONDS.toMillis(2)
        val SHORT_DELAY = TimeUnit.SECONDS.toMillis(1)
    }

    @JvmField
    var onFinishedListener: ((Boolean) -> Unit)? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    @JvmField val handler = Handler()

    lateinit var appendButton: View
    lateinit var appendAnimationContainer: View
    lateinit var appendNewIcon: View
    lateinit var appendAddIcon: View

    lateinit var overwriteButton: View
    lateinit var overwriteOriginIcon: View
    lateinit var overwriteNewIcon: View

    var isAppendMode: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.fenrevio_apply_view, this, true)
        orientation = VERTICAL

        val clickDelegator = WallpaperPickerClickListener(this, 2)

        appendButton = findViewById<View>(R.id.append)
                .apply { setOnClickListener(clickDelegator) }
        appendAnimationContainer = findViewById(R.id.append_fenrevio_ani_container)
        appendNewIcon = findViewById(R.id.append_ic_new_fenrevio)
        appendAddIcon = findViewById(R.id.append_ic_fenrevio_add)

        overwriteButton = findViewById<View>(R.id.overwrite)
                .apply { setOnClickListener(clickDelegator) }
        overwriteOriginIcon = findViewById(R.id.overwrite_ic_origin_fenrevio)
        overwriteNewIcon = findViewById(R.id.overwrite_ic_new_fenrevio)

        findViewById<View>(R.id.complete_button)?.setOnClickListener(ClickDispatcher(this, 25))

        val methodSetting = LauncherPrefsKeys.fenrevioApplyMethod.getValue(context)
        // Only a stored value of 0 turns on append mode; any other value leaves it false. The two
        // buttons always end up with opposite selected states.
        isAppendMode = methodSetting == 0
        overwriteButton.isSelected = isAppendMode
        appendButton.isSelected = !isAppendMode
    }

    fun setOnFinishedListener(listener: (Boolean) -> Unit) {
        onFinishedListener = listener
    }

    fun playAppendAnimation() {
        // Position appendAnimationContainer back to origin.
        appendAnimationContainer.translationX = 0f;
        // Prepare append new.
        appendNewIcon.alpha = 0f
        // The new icon starts one icon-width to the right and slides back to 0. Before layout the
        // width is 0, so there would be no slide.
        appendNewIcon.translationX = appendNewIcon.width.toFloat()
        // Prepare append add.
        appendAddIcon.alpha = 0f

        // The add icon fades in over 500 ms alongside the new icon's first stage.
        appendAddIcon
                .animate()
                .setStartDelay(0)
                // Animation
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0)
                .alpha(1f)
                .translationX(0f)
                .start()

        appendNewIcon
                .animate()
                .alpha(1f)
                // Animation
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0)
                .translationX(0f)
                .translationY(0f)
                // Next animation
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // When the new icon finishes arriving, the add icon fades out and the new
                        // icon starts its second move after a 400 ms delay.
                        MiscUtils.fadeView(appendAddIcon, 0f)

                        // This reuses the view's own ViewPropertyAnimator, so the 500 ms duration
                        // carries over, and setListener replaces the first-stage listener rather
                        // than re-triggering it.
                        appendNewIcon
                                .animate()
                                .setListener(FenreVioApplyShowListener(this@FenreVioApplyView))
                                .setStartDelay(STAGGER_DELAY)
                                .translationX(
                                        appendNewIcon.x
                                                - appendNewIcon.x
                                                // Subtract "add" icon width
                                                - appendAddIcon.width
                                )
                                .translationY(0f)
                                .start()
                    }
                }).start()
    }

    /**
     * Resets the original icon to fully visible at its home position, and the new icon to
     * transparent, one width to the right.
     */
    fun playOverwriteAnimation() {
        // Prepare original ic.
        overwriteOriginIcon.translationX = 0f
        overwriteOriginIcon.alpha = 1f
        // Prepare overwrite new ic.
        overwriteNewIcon.alpha = 0f
        overwriteNewIcon.translationX = overwriteNewIcon.width.toFloat()

        overwriteNewIcon
                .animate()
                // Animation
                .alpha(1f)
                .setDuration(ANIMATION_DURATION)
                .setStartDelay(0)
                .translationX(0f)
                .translationY(0f)
                // Next animation
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        // After the new icon slides in, the original icon waits 400 ms, then
                        // slides one width left and fades out over 500 ms.
                        overwriteOriginIcon
                                .animate()
                                // Animation
                                .setDuration(ANIMATION_DURATION)
                                .setStartDelay(STAGGER_DELAY)
                                .translationX(-overwriteOriginIcon.width.toFloat())
                                .alpha(0f)
                                .start()

                        // The new icon moves one width left at the same time; swapping in the hide
                        // listener here keeps the first-stage listener from firing again.
                        overwriteNewIcon
                                .animate()
                                .setListener(FenreVioApplyHideListener(this@FenreVioApplyView))
                                .setStartDelay(STAGGER_DELAY)
                                .translationX(-overwriteNewIcon.width.toFloat())
                                .translationY(0f)
                                .start()
                    }
                })
                .start()
    }

    /**
     * Each task is created once per view, so the same instance can be posted to handler and later
     * matched by removeCallbacks.
     */
    val appendHideTask: Runnable = androidx.room.p_2(this, 19)
    val overwriteHideTask: Runnable = androidx.room.s_2(this, 25)
    @JvmField val delayedTask: Runnable = TaggedRunnable(this, 20)

}
