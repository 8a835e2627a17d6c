/*
 * A drop zone shown in the app drawer that turns a dragged drawer app or folder into a desktop
 * item. Entering the zone tints it red and blinks its message. If the blink finishes, the zone
 * hides itself and suppresses the drag controller. drop() copies the item, places it in the first
 * panel with a vacant cell (current page, then later pages, then earlier ones), saves it and pops
 * its view in. The lock-workspace preference picks which message is shown and turns placement into
 * a toast. currentVisibility stores the target visibility, while the real view visibility follows
 * it during fades. setDesktopView and setOnDropListener must be called before a drop.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.infobadge.ContainerType
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.CellItem
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ItemContainer
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.PagedView
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DropTarget
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import app.quasalio.UltTracker
import app.cache.SystemUtil

/**
 * 바탕화면으로 아이템 이동을 위한 드래그/드롭 처리, 버벼그로 애니메이션 처리
 */
class MoveToDesktopZone : FrameLayout, DropTarget {

    /**
     * lateinit, assigned only by setDesktopView; a drop that reaches placement before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var desktopView: DesktopView
    /**
     * Read from the system app icon size in onFinishInflate. It is used as both width and height
     * when asking a panel how many cells an icon spans.
     */
    private var iconSize: Int = 0

    private lateinit var messageNormal: View
    private lateinit var messageLocked: View

    private lateinit var dropAnimationListener: DropAnimationListener
    private var alphaAnimator: ObjectAnimator? = null
    /**
     * Points at the same view as messageNormal, so only the unlocked message blinks.
     */
    private lateinit var animatedMessage: View
    /**
     * Starts from the visibility at construction and afterwards holds the requested target, which
     * can differ from the real visibility while a fade runs.
     */
    var currentVisibility: Int = visibility

    /**
     * A null context throws here because of the !!. A TransitionDrawable background is started
     * with zero duration, so it shows its second layer right away.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs, NO_FLAGS) {
        background.let {
            if (it is TransitionDrawable)
                it.startTransition(0)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        messageNormal = findViewById(R.id.move_to_desktop_message_normal)
        messageLocked = findViewById(R.id.move_to_desktop_message_locked)
        animatedMessage = findViewById(R.id.move_to_desktop_message_normal)

        dropAnimationListener = DropAnimationListener()
        // Alpha runs 1→0→1 over 250 ms, and repeatCount 1 plays it twice. The blink therefore
        // lasts about 500 ms before DropAnimationListener.onAnimationEnd fires.
        alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(
            animatedMessage, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f, 1f)
        ).apply {
            duration = 250
            repeatCount = 1
            addListener(dropAnimationListener)
        }

        iconSize = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
    }

    /**
     * Reports a hit whenever the zone and all its ancestors are visible, whatever the drag
     * position.
     */
    override fun isDragOver(operation: DragOperation?): Boolean = isShown

    override fun onDragEnter2(operation: DragOperation?) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.red_ff5112))
        alphaAnimator!!.run {
            // Removing before adding keeps exactly one registration. The cancel handler detaches
            // the listener, so this re-attaches it on each new enter.
            removeListener(dropAnimationListener)
            addListener(dropAnimationListener)
            start()
        }
    }

    /**
     * Clears the red tint and cancels the blink; the cancel handler then restores the message's
     * full alpha.
     */
    override fun onDragLeave(operation: DragOperation?) {
        setBackgroundColor(Color.TRANSPARENT)
        alphaAnimator?.cancel()
    }

    override fun onDropEnd() {
        // do nothing
    }

    /**
     * Every drop is accepted; lock handling happens inside drop().
     */
    override fun canAcceptDrop(operation: DragOperation?): Boolean {
        return true
    }

    override fun onDragOver(operation: DragOperation?) {
        // do nothing
    }

    /**
     * The lock flag is read once and used for both the listener side (toast or suppress plus log)
     * and placement. A non-null listener that is not an AllAppsView.DropListener throws
     * ClassCastException at the cast.
     */
    override fun drop(operation: DragOperation?) {
        val isLocked = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(context)
        val dropListener = dropListener
        if (dropListener != null) {
            dropListener as AllAppsView.DropListener
            if (isLocked) {
                SystemUtil.showToast(
                    dropListener.outer.context,
                    dropListener.outer.context.getString(R.string.move_to_desktop_locked_toast_msg)
                )
            } else {
                dropListener.outer.dragController.isSuppressed = true
                UltTracker.logEventDefault(
                    dropListener.outer.context,
                    PageType.APPDRAWER,
                    EventName.ADD_ITEM_TO_HOMESCREEN,
                    Key.A_AI_DZ
                )
            }

        }

        // A null operation still gets the toast or log above, but nothing is placed.
        if (operation == null)
            return

        if (!isLocked) {
            val dragObject = operation.dragObject
            val item: CellItem

            // Only AbsItems whose root is AllApps are placed; any other dragged object is ignored
            // without feedback.
            if (dragObject is AbsItem && dragObject.root is AllApps) {
                // create item to place
                item = if (dragObject is Folder) {
                    // TODO: extract to a method: copyToFolder()
                    Folder().apply {
                        title = dragObject.title
                        bgIcon = dragObject.bgIcon
                        isLabelShown = dragObject.isLabelShown

                        // On a static workspace, copied items use CENTER_INSIDE scaling.
                        if (desktopView.isStaticWorkspace)
                            scaleMode = IconLabelView.IconScaleMode.CENTER_INSIDE.name
                    }.also { copied ->
                        // save the dragging folder as a new folder
                        val itemDao = LauncherApplication.AppRuntime.requireInstance().itemDao
                        itemDao.save(copied)

                        for (child in dragObject.children(ApplicationItem::class.java)) {
                            ShortcutItem().apply {
                                applicationData = child.applicationData
                                originalTitle = child.title
                            }.also {
                                copied.addChild(it)
                                itemDao.save(it)
                            }
                        }
                    }
                } else {
                    // create a shortcut when item is application
                    (dragObject as ApplicationItem).convertToShortcut().apply {
                        if (desktopView.isStaticWorkspace)
                            scaleMode = IconLabelView.IconScaleMode.CENTER_INSIDE.name
                    }
                }

                // Stays -1 when the item fits on the current page, which selects the short delay
                // and no scroll below.
                var vacantPageIndex: Int = -1
                // Returns null when the current page view is null or full, which triggers the page
                // search.
                var itemView: View? = placeItemOnPanel(item, desktopView.currentPageView)
                if (itemView == null) {
                    // search vacant cell in current page
                    // current page의 오른쪽으로 나가서 확인하고 없으면 break되어 내려오고 마지막에서 빈 곳 있는지 확인하고, 없으면 왼쪽편 순서대로 확인
                    for (j in desktopView.currentPage until desktopView.childCount) {
                        val panelView = desktopView.getChildAt(j) as DesktopPanelView
                        itemView = placeItemOnPanel(item, panelView)
                        if (itemView != null) {
                            // itemView != null이면(빈곳이 있으면) 그위치를 받아오고, 아니면(모두 꽉차있으면) -1
                            vacantPageIndex = desktopView.indexOfChild(panelView)
                            break
                        } else {
                            vacantPageIndex = -1
                        }
                    }

                    // search vacant cell in previous pages if vacantPageIndex == -1
                    if (vacantPageIndex == -1) {
                        // 왼쪽편 순서대로 확인함.
                        for (j in 0 until desktopView.currentPage) {
                            val panelView = desktopView.getChildAt(j) as DesktopPanelView
                            itemView = placeItemOnPanel(item, panelView)
                            if (itemView != null) {
                                vacantPageIndex = desktopView.indexOfChild(panelView)
                                break
                            }

                        }
                    }
                }

                // Example: a fit on the current page pops in after 150 ms. A fit on page 3 starts
                // a scroll to page 3 and delays the pop-in to 550 ms, so the item appears after
                // the scroll has begun.
                itemView?.run {
                    var itemAnimationDelay = 150
                    if (vacantPageIndex != -1) {
                        itemAnimationDelay = 550
                        desktopView.smoothScrollToPage(
                            vacantPageIndex, 2500, PagedView.SnapDirection.Auto, 400
                        )
                    }

                    // The view starts at zero scale and animates to full size after the delay.
                    scaleX = 0f
                    scaleY = 0f
                    animate().scaleX(1f).scaleY(1f).setStartDelay(itemAnimationDelay.toLong()).start()

                } ?: run {
                    // Reached when no panel had a vacant cell, or when the current page view was
                    // null and no other page had room.
                    Toast.makeText(context, R.string.error_msg_unknown, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 해당 페이지에 아이템 배치 및 뷰 생성
     */
    private fun placeItemOnPanel(item: CellItem, panelView: DesktopPanelView?): View? {
        // Returns null for a null panel or no room. Otherwise it sets item.cellRect to the vacant
        // cell before adding the item to the panel model and saving it, so the stored position
        // matches. It then creates and attaches the view and registers badges.
        if (panelView == null) return null
        val emptyCell = intArrayOf(0, 0)
        // The panel model is carried in the view's tag; a tag of another type throws at the cast.
        val panel = panelView.tag as Panel
        val spanXY = IntArray(2)
        // spanXY receives the span the panel computes for an iconSize square. That span sizes both
        // the vacancy search and the item's rect.
        panelView.pointToNearestCell(iconSize, iconSize, 0f, spanXY)
        val spanX = spanXY[0]
        val spanY = spanXY[1]

        // On success, findVacantCell writes the free cell's column and row into emptyCell.
        if (!panelView.findVacantCell(spanX, spanY, emptyCell)) {
            return null
        }

        var cellRect = CellRect(item.cellRect)
        cellRect.moveTo(emptyCell[0], emptyCell[1])
        cellRect.resize(spanX, spanY)

        item.cellRect = cellRect
        panel.addChild(item)

        LauncherApplication.AppRuntime.requireInstance().apply {

            itemDao.save(item)

            // Containers also save their children, so a copied folder's shortcuts are stored again
            // after the folder has a position.
            if (item is ItemContainer) {
                item.children<AbsItem>().forEach {
                    itemDao.save(it)
                }
            }
        }

        val itemView = desktopView.createItemView(item)
        panelView.addView(itemView)

        item.run {
            // Throws if the badge registry is null. Folders register their children without
            // scheduling a refresh; any other item registers itself and schedules one.
            LauncherApplication.AppRuntime.requireInstance().containerBadgeRegistry!!.let {
                if (this is Folder) {
                    it.addItems(ContainerType.getItemContainerType(this), this.children())
                } else {
                    it.addItem(ContainerType.getItemContainerType(this), this)
                    it.scheduleRefresh()
                }
            }
        }
        return itemView
    }

    override val dropTargetView: MoveToDesktopZone get() = this

    /**
     * Drops are handled immediately in drop() rather than deferred.
     */
    override fun isDropDeferred(operation: DragOperation?): Boolean = false


    /**
     * The lock preference is re-read on every change to VISIBLE, so the right message appears even
     * if the lock changed while the zone was hidden.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            val isLocked = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(context)
            if (isLocked) {
                messageNormal.visibility = View.GONE
                messageLocked.visibility = VISIBLE
            } else {
                messageNormal.visibility = VISIBLE
                messageLocked.visibility = View.GONE
            }
        }
    }

    fun setDesktopView(desktopView: DesktopView) {
        this.desktopView = desktopView
    }

    /**
     * Requests matching the stored target return early. With previewsIcon, a default-length 0→1
     * animator fades the zone. Its start listener makes the view visible and its end listener
     * applies currentVisibility, so fading out to GONE goes alpha 1→0 and then GONE.
     */
    fun setVisibilityAnimated(visibility: Int, previewsIcon: Boolean) {
        if (visibility == currentVisibility) return
        currentVisibility = visibility
        if (previewsIcon) {
            val displayViewAnimator = ValueAnimator().apply {
                setFloatValues(0f, 1f)
                addUpdateListener(updateListener)
                addListener(animationListener)
            }
            displayViewAnimator.start()

        } else {
            // Calls the framework setter directly, because currentVisibility is already updated
            // and the override would otherwise return early.
            super.setVisibility(visibility)

        }
    }

    /**
     * Deduplicates against the stored target, so a call matching currentVisibility does nothing
     * even if applyVisibility left the real visibility different.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == currentVisibility) return
        currentVisibility = visibility
        super.setVisibility(visibility)
    }


    /**
     * Sets the view's own visibility around an animation, leaving currentVisibility as it is.
     */
    fun applyVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    // fades the zone towards the target visibility; the view's own visibility is applied around the animation
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val fraction = animation.animatedValue as Float
        // Example: at fraction 0.25, alpha is 0.25 while fading in and 0.75 while fading out.
        alpha = if (currentVisibility == VISIBLE) fraction else 1f - fraction
    }
    private val animationListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            // Forcing VISIBLE at the start makes both fade-in and fade-out actually draw.
            super@MoveToDesktopZone.setVisibility(VISIBLE)
        }

        override fun onAnimationEnd(animation: Animator) {
            // currentVisibility is read at the end, so a target changed during the fade is the one
            // applied. Alpha is then reset so the next show starts opaque.
            super@MoveToDesktopZone.setVisibility(currentVisibility)
            alpha = 1f
        }
    }

    /**
     * Completing the full blink while hovering acts as the confirmation. When locked it shows the
     * toast; otherwise it fades the zone out and suppresses the drag controller. It throws if no
     * drop listener was set, or if the listener is not an AllAppsView.DropListener.
     */
    private inner class DropAnimationListener : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            // onDragEnter re-attaches the listener on the next enter.
            alphaAnimator!!.removeListener(this)
            animatedMessage.alpha = 1f
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            (dropListener!! as AllAppsView.DropListener).run {
                val isLocked = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(this.outer.context)
                if (isLocked) {
                    SystemUtil.showToast(
                        this.outer.context, this.outer.context.getString(
                            R.string.move_to_desktop_locked_toast_msg
                        )
                    )
                } else {
                    this.zone.setVisibilityAnimated(View.GONE, true)
                    this.outer.dragController.isSuppressed = true
                }
            }
        }
    }

    /**
     * Typed as an empty interface. Every use casts it to AllAppsView.DropListener to reach outer
     * and zone.
     */
    private var dropListener: OnDropListener? = null

    fun setOnDropListener(listener: OnDropListener?) {
        dropListener = listener
    }

    interface OnDropListener

    companion object {
        /**
         * Passed as the defStyleAttr argument to the FrameLayout constructor.
         */
        const val NO_FLAGS = 0
    }
}
