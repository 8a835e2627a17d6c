/*
 * Drives the widget editor screen. It holds the WidgetData being edited, draws it in a touchable
 * preview, and offers a slide-in drawer whose checkable list picks new objects to add.
 * setWidgetData hands one WidgetData instance to the preview, to its WidgetDrawable and to the
 * detail panel, so a change made through any of them shows in all after invalidatePreview. Touches
 * on the preview pick, focus and drag objects. setFocusData keeps the select button label, the
 * delete button and the detail panel in step with the focused object. Confirming the drawer runs
 * addSelectedObjects, which turns checked labels into new objects, lays them out on a grid and
 * adds them one at a time.
 */
package com.quabevik.appwidget.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckedTextView
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.AppWidgetConfigureActivity
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.appwidget.`object`.AbsObjectData
import com.quabevik.appwidget.`object`.AbsShadowData
import com.quabevik.appwidget.`object`.AnalogClockData
import com.quabevik.appwidget.`object`.BackgroundData
import com.quabevik.appwidget.`object`.BatteryBarData
import com.quabevik.appwidget.`object`.BatteryCircleData
import com.quabevik.appwidget.`object`.BatteryTextData
import com.quabevik.appwidget.`object`.CameraSearchData
import com.quabevik.appwidget.`object`.CircularArcClockData
import com.quabevik.appwidget.`object`.DateDayNumber_01_31_Data
import com.quabevik.appwidget.`object`.DateDayOfWeekTextShortData
import com.quabevik.appwidget.`object`.DateMonthNumber_01_12_Data
import com.quabevik.appwidget.`object`.DateTimeSetData
import com.quabevik.appwidget.`object`.DateYearNumber_1900_2100_Data
import com.quabevik.appwidget.`object`.DigitalClockAMPMLocaleTextData
import com.quabevik.appwidget.`object`.DigitalClockAMPMTextData
import com.quabevik.appwidget.`object`.DigitalClockHourNumber_00_24Data
import com.quabevik.appwidget.`object`.DigitalClockMinuteNumber_00_60_Data
import com.quabevik.appwidget.`object`.DigitalClockSeparatorTextData
import com.quabevik.appwidget.`object`.DigitalClockSetData
import com.quabevik.appwidget.`object`.ImageData
import com.quabevik.appwidget.`object`.SearchBarData
import com.quabevik.appwidget.`object`.ShapeOvalData
import com.quabevik.appwidget.`object`.ShapeRectData
import com.quabevik.appwidget.`object`.TextData
import com.quabevik.appwidget.`object`.VoiceSearchData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.common.util.TimberLog

import app.dialog.AlertController2
import app.dialog.ListDialog
import app.quasalio.UltTracker
import androidx.core.content.ContextCompat as ContextColorCompat

import java.util.Arrays

import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName

/**
 * Root of the editor layout. onFinishInflate uses titleLogo, btnFolder, btnAdd, editPreview and
 * editDetailAttribute without null checks, so the inflated layout must contain them. The other
 * child views are read as nullable.
 */
class EditorView : FrameLayout {

    @JvmField
    var widgetData: WidgetData? = null

    @JvmField
    var configureActivity: AppWidgetConfigureActivity? = null

    @JvmField
    var actionPopup: ContextMenuPopup? = null

    @JvmField
    var popup: ContextMenuPopup? = null

    @JvmField
    var drawerBackground: View? = null

    @JvmField
    var drawerLayout: View? = null

    @JvmField
    var selectedObjectView: View? = null

    @JvmField
    var drawerListView: ExpandableListView? = null

    @JvmField
    var drawerAdapter: ExpandableItemAdapter? = null

    /**
     * When true, back goes to confirmAddObjects instead of the exit dialog, newly shown dialogs
     * and popups are dismissed at once, and hideDrawer slides the drawer out whatever its
     * position. The start of that slide resets it to false.
     */
    @JvmField
    var addingObjects = false

    @JvmField
    val selectedIndices = HashSet<Int>()

    var editTitleView: View? = null

    @JvmField
    val handler = Handler()

    /**
     * Dialog last recorded by dismissPreviousDialog or confirmAddObjects. A different dialog
     * passed to dismissPreviousDialog closes it.
     */
    var currentDialog: AlertController2? = null

    @JvmField
    var previewTitle: String? = null

    var deleteButton: View? = null

    var previewBackground: FrameLayout? = null

    var previewImage: TimeTickImageView? = null

    var selectItemButton: TextView? = null

    var titleText: TextView? = null

    @JvmField
    var detailView: EditorDetailView? = null

    @JvmField
    val analytics = WidgetEditTrackingConstants

    /**
     * Object names read once from string resources. addSelectedObjects compares the drawer's
     * checked item strings with these, so a drawer entry creates an object only when its text
     * equals one of them exactly.
     */
    val rectangleLabel = context.getString(R.string.rectangle)
    val ovalLabel = context.getString(R.string.oval)
    val textLabel = context.getString(R.string.text)
    val imageLabel = context.getString(R.string.image)
    val batteryCircleLabel = context.getString(R.string.battery_circle)
    val batteryBarLabel = context.getString(R.string.battery_bar)
    val batteryTextLabel = context.getString(R.string.battery_text)
    val clockWithHandsLabel = context.getString(R.string.clock_with_hands)
    val clockWithArcLabel = context.getString(R.string.clock_with_circular_arc)
    val hourLabel = context.getString(R.string.hour)
    val minuteLabel = context.getString(R.string.minute)
    val amPmLabel = context.getString(R.string.am_pm)
    val amPmLocaleLabel = context.getString(R.string.am_pm_locale)
    val separatorLabel = context.getString(R.string.separator)
    val timeSetLabel = context.getString(R.string.time_set)
    val yearLabel = context.getString(R.string.year)
    val monthLabel = context.getString(R.string.month)
    val dayLabel = context.getString(R.string.day)
    val dayOfWeekLabel = context.getString(R.string.day_of_week)
    val dateSetLabel = context.getString(R.string.date_set)
    val searchBarLabel = context.getString(R.string.search_bar)
    val cameraSearchLabel = context.getString(R.string.camera_search)
    val voiceSearchLabel = context.getString(R.string.voice_search)

    /**
     * The save item always comes first, save-and-upload is added only when AppWidgetHelper reports
     * designer mode, and delete is last. Item positions therefore differ between the two modes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val viewContext = getContext()
        val menuItem = ArrayList<ContextMenuPopup.MenuItem>()
        menuItem.add(saveItem)
        if (AppWidgetHelper.getInstance(viewContext).isDesigner) {
            menuItem.add(saveAndUploadItem)
        }
        menuItem.add(deleteItem)
        val listener = MenuListener(this, viewContext)
        val menuPopup = ContextMenuPopup(getContext(), menuItem, listener, false)
        actionPopup = menuPopup
        menuPopup.contentView?.setOnKeyListener(KeyDismissListener(this, 0))
    }

    /**
     * The menu popup's listener: it carries this editor and its context, and
     * PopupItemClickListener runs the chosen item with them.
     */
    class MenuListener(@JvmField val editor: EditorView, @JvmField val context: Context) :
        ContextMenuPopup.MenuItemListener

    /**
     * Menu items are shared by every editor instance. The static handlers receive the editor they
     * act on as an explicit argument.
     */
    companion object {
        @JvmField
        val saveItem = ContextMenuPopup.TextMenuItem(R.string.save)

        @JvmField
        val saveAndUploadItem = ContextMenuPopup.TextMenuItem(R.string.save_and_upload)

        @JvmField
        val deleteItem = ContextMenuPopup.TextMenuItem(R.string.delete_widget)

        @JvmStatic
        fun onDeleteObjectConfirmed(editorView: EditorView, dialog: DialogInterface?, which: Int) {
            val focusData = editorView.widgetData?.getFocusData()
            if (focusData != null) {
                if (focusData !is BackgroundData) {
                    editorView.widgetData?.removeData(focusData)
                }
                editorView.setFocusData(null)
            }
            editorView.drawerAdapter?.clearSelection()
        }

        @JvmStatic
        fun onSelectObjectItemClicked(editorView: EditorView, position: Int, item: ListDialog.ListItem?) {
            val selectData = item?.tag as SelectObjectListData
            editorView.deleteButton?.isClickable = selectData.enabled
            editorView.deleteButton?.isEnabled = selectData.enabled
            editorView.setFocusData(selectData.focusData)
        }

        @JvmStatic
        fun replaceFocusData(editorView: EditorView, newData: AbsObjectData) {
            val data = editorView.widgetData
            if (data != null) {
                val focusData = data.getFocusData()
                data.changeDataAt(focusData, newData, data.getDataIndex(focusData))
                editorView.setFocusData(newData)
                editorView.invalidatePreview()
            }
        }
    }

    /**
     * Wires child views after inflation, logs the edit page view, and builds the preview image and
     * the drawer adapter. Each listener receives this editor plus an integer code that selects its
     * action.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {

        super.onFinishInflate()

        val pageType = WidgetEditTrackingConstants.WIDGET_EDIT_PAGE_TYPE
        // The tracker's sender for the page type is cleared before the page view is logged for it.
        UltTracker.clearSender(pageType)
        UltTracker.logViewForType(context, pageType)

        // Shown again by hideDrawer when its slide-out animation ends.
        editTitleView = findViewById<View>(R.id.editTitle)

        (findViewById<View>(R.id.titleText) as TextView?).also {
            titleText = it
        }?.setOnClickListener(EditorClickListener(this, 0))

        findViewById<View>(R.id.titleLogo).setOnClickListener(EditorObjectClickListener(this, 0))
        findViewById<View>(R.id.btnFolder).setOnClickListener(EditorClickListener(this, 1))
        findViewById<View>(R.id.btnAdd).setOnClickListener(EditorPanelClickListener(this, 0))

        (findViewById<View>(R.id.btnSelectItem) as TextView?).also {
            selectItemButton = it
        }?.setOnClickListener(com.quabevik.appwidget.ActionClickListener(this, 5))

        // Delete starts disabled. setFocusData enables it only when a non-background object is
        // focused.
        findViewById<View>(R.id.btnDelete).also {
            deleteButton = it
        }?.isClickable = false
        deleteButton?.isEnabled = false
        deleteButton?.setOnClickListener(EditorObjectClickListener(this, 1))

        previewBackground = findViewById<View>(R.id.editPreviewBg) as FrameLayout?

        previewImage = TimeTickImageView(context)
        // The preview takes its own touches through PreviewTouchListener for hit-testing and
        // dragging.
        previewImage!!.setOnTouchListener(PreviewTouchListener())
        // The preview fills its frame.
        previewImage?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (findViewById<View>(R.id.editPreview) as FrameLayout).addView(this.previewImage)

        detailView = findViewById<View>(R.id.editDetail) as EditorDetailView?
        detailView?.panelContext = previewImage

        // Taps here go to EditorClickListener with code 2. hideDrawer makes this view transparent
        // and gone when the drawer is out.
        drawerBackground = findViewById<View>(R.id.drawer_listview_background)
        drawerBackground?.setOnClickListener(EditorClickListener(this, 2))

        drawerListView = findViewById<View>(R.id.drawer_listview) as ExpandableListView?
        drawerListView?.divider = ColorDrawable(ContextColorCompat.getColor(context, R.color.expand_divider_color))
        drawerListView?.setChildDivider(ColorDrawable(ContextColorCompat.getColor(context, R.color.expand_divider_color)))
        // Group and child dividers share one colour and are 1 px high.
        drawerListView?.dividerHeight = 1

        drawerAdapter = ExpandableItemAdapter()
        drawerLayout = findViewById<View>(R.id.drawer_listview_layout)

        selectedObjectView = findViewById<View>(R.id.selected_object_view)
        // 250 dp converted to pixels for this display. The drawer starts shifted that far left,
        // while hideDrawer later moves it by the list's measured width instead.
        val cal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, getResources().getDisplayMetrics())

        drawerLayout?.setTranslationX(-cal)

        selectedObjectView?.findViewById<TextView>(R.id.adding_object_btn)?.setOnClickListener(EditorPanelClickListener(this, 1))

        drawerListView?.setAdapter(drawerAdapter)
        drawerAdapter?.notifyDataSetChanged()
        drawerListView?.setOnGroupExpandListener(EditorGroupExpandListener(this))
        drawerListView?.setOnGroupCollapseListener(EditorGroupCollapseListener(this))
        drawerListView?.setOnChildClickListener(EditorChildClickListener(this))

        (findViewById<View>(R.id.editDetailAttribute) as EditorDetailAttributeView)
                .setOnChangeFocusWidgetDataListener(androidx.room.c0_2(this, 6))
        ScreenName.EDIT_WIDGET.sendLog()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Claims every touch that reaches the editor itself, so touches do not fall through to
        // views behind it.
        return true
    }

    fun updateTitle() {
        // A null widget sets null text, which a TextView shows as empty.
        titleText?.text = widgetData?.name
    }

    /**
     * Shows a loaded widget. uri is where saving writes it back (previewTitle); without data (a
     * new widget, or a failed load) the editor starts from an empty widget.
     */
    fun setWidgetData(uri: String?, data: WidgetData?) {
        previewTitle = uri
        // One instance is shared by the detail view, the preview and its drawable, so edits
        // through any of them are seen by all.
        val widget = data ?: WidgetData(context)
        widgetData = widget
        detailView?.widgetData = widget
        previewImage?.let {
            it.widgetData = widget
            it.drawer = WidgetDrawable(widget)
            it.invalidate()
        }
        updateTitle()
    }

    fun setActivity(activity: AppWidgetConfigureActivity) {
        // Also switches the preview frame to its activity background drawable.
        configureActivity = activity
        previewBackground?.setBackgroundResource(R.drawable.preview_b_bg_drawable)
    }

    fun onBackPressed() {
        UltTracker.logClickWithDefaults(context, WidgetEditTrackingConstants.WIDGET_EDIT_PAGE_TYPE,
                WidgetEditTrackingConstants.WIDGET_CREATE_SEC, UltConst.Slk.BACK)
        // In object-adding mode, back only confirms or closes the drawer selection. Otherwise it
        // asks whether to save before leaving.
        when (addingObjects) {
            true -> confirmAddObjects()

            else -> {
                val dialog = AlertController2(configureActivity, R.style.Theme_BuzzAlertDialog)
                dialog.setTitle(R.string.exit_title)
                dialog.setMessage(R.string.exit_popup_caution)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.exit_save_button, EditorDialogButtonListener(this, 0))
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.exit_cancel_close_button, ActionDialogClickListener(this, 0))
                dialog.show()
                // Runs after show, so the new dialog becomes currentDialog. addingObjects is false
                // in this branch, so the new dialog stays open.
                dismissPreviousDialog(dialog)
            }
        }
    }

    /**
     * Keeps at most one tracked dialog open. An earlier, different dialog is dismissed; the new
     * one is dismissed at once while addingObjects is set; any non-null dialog becomes
     * currentDialog. Passing null leaves currentDialog unchanged.
     */
    fun dismissPreviousDialog(dialog: AlertController2?) {
        if (currentDialog != null && currentDialog != dialog) {
            currentDialog!!.dismiss()
        }
        if (addingObjects && dialog != null) {
            dialog.dismiss()
        }
        if (dialog != null) {
            currentDialog = dialog
        }
    }

    /**
     * Same rules as dismissPreviousDialog, applied to context menu popups and the popup field.
     */
    fun dismissPopup(popup: ContextMenuPopup?) {
        if (this.popup != null && this.popup != popup) {
            this.popup!!.dismiss()
        }
        if (addingObjects && popup != null) {
            popup.dismiss()
        }
        if (popup != null) {
            this.popup = popup
        }
    }

    /**
     * Every data change in this class is followed by this call, so the preview redraws with the
     * new values.
     */
    fun invalidatePreview() {
        previewImage?.invalidate()
    }

    /**
     * Compares by reference, so focusing the already focused object does nothing: no label, detail
     * or preview refresh. Null focus shows the "select an object" text. Both null and the
     * background leave delete disabled; any other object enables it.
     */
    private fun setFocusData(data: AbsObjectData?) {
        if (widgetData?.getFocusData() !== data) {
            widgetData?.setFocusData(data)
            if (data == null) {
                selectItemButton?.text = context.getString(R.string.select_an_object)
            } else {
                selectItemButton?.text = data.getName()
            }
            detailView?.updateFocusData()
            if (data != null && data !is BackgroundData) {
                deleteButton?.isClickable = true
                deleteButton?.isEnabled = true
            } else {
                deleteButton?.isClickable = true
                deleteButton?.isEnabled = false
            }
            invalidatePreview()
        }
    }

    fun confirmAddObjects() {
        // With at least one item checked, asks to confirm adding that many (three checked puts "3"
        // in the message). With none checked, it closes the drawer directly. The dialog is stored
        // as currentDialog without dismissing an earlier one.
        if (getCurrentSelectedItemsCount() > 0) {
            val dialog = AlertController2(configureActivity, R.style.Theme_BuzzAlertDialog)
            dialog.setTitle(context.getString(R.string.add_object_select_title))
            dialog.setMessage(context.getString(R.string.make_sure_add_objects, getCurrentSelectedItemsCount().toString()))
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, EditorResetClickListener(this, 0))
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, EditorDialogButtonListener(this, 1))
            dialog.show()
            currentDialog = dialog
            return
        }
        hideDrawer()
    }

    /**
     * A missing widget counts as one object, so this is false for a null, empty or single-object
     * widget.
     */
    fun hasMultipleObjects(): Boolean {
        return (widgetData?.getDataCount() ?: 1) > 1
    }

    /**
     * Builds one new object per checked drawer label, chooses the search or plain layout, and sets
     * each object to a grid cell before adding it. Objects are added and focused one at a time, so
     * the last one placed ends up focused. Labels matching no case create nothing.
     */
    fun addSelectedObjects() {
        val context = context
        val toAdd = getCurrentSelectedItemsAll()
        val datas = ArrayList<AbsObjectData>()
        var addSearchBar = false

        for (s in toAdd) {
            var newData: AbsShadowData? = null
            when (s) {
                rectangleLabel -> {
                    newData = ShapeRectData()
                }
                ovalLabel -> {
                    newData = ShapeOvalData()
                }
                // Images start from a bundled default bitmap, flagged as default, at twice the
                // width and height that initialize gave them.
                imageLabel -> {
                    val imageData = ImageData()
                    newData = imageData
                    imageData.initialize(getContext())
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.default_image_temp)
                    imageData.isUseDefaultImage = true
                    imageData.setBitmap(bitmap)
                    imageData.width = imageData.width * 2.0f
                    imageData.height = imageData.height * 2.0f
                }
                // Text objects start with the input prompt text, size 25, black and fully opaque
                // (alpha 255).
                textLabel -> {
                    val textData = TextData()
                    newData = textData
                    textData.setText(getContext().getString(R.string.input_text_message))
                    textData.size = 25.0f
                    textData.fontColor = Color.BLACK
                    textData.setAlpha(255)
                }
                batteryCircleLabel -> {
                    newData = BatteryCircleData()
                }
                batteryBarLabel -> {
                    newData = BatteryBarData()
                }
                batteryTextLabel -> {
                    newData = BatteryTextData()
                }
                clockWithHandsLabel -> {
                    newData = AnalogClockData()
                }
                clockWithArcLabel -> {
                    newData = CircularArcClockData()
                }
                hourLabel -> {
                    newData = DigitalClockHourNumber_00_24Data()
                }
                minuteLabel -> {
                    newData = DigitalClockMinuteNumber_00_60_Data()
                }
                amPmLabel -> {
                    newData = DigitalClockAMPMTextData()
                }
                amPmLocaleLabel -> {
                    newData = DigitalClockAMPMLocaleTextData()
                }
                separatorLabel -> {
                    newData = DigitalClockSeparatorTextData()
                }
                timeSetLabel -> {
                    newData = DigitalClockSetData()
                }
                yearLabel -> {
                    newData = DateYearNumber_1900_2100_Data()
                }
                monthLabel -> {
                    newData = DateMonthNumber_01_12_Data()
                }
                dayLabel -> {
                    newData = DateDayNumber_01_31_Data()
                }
                dayOfWeekLabel -> {
                    newData = DateDayOfWeekTextShortData()
                }
                dateSetLabel -> {
                    newData = DateTimeSetData()
                }
                // Only a search bar switches on search layout by itself. Voice and camera buttons
                // get it only when the widget already has a search widget, and otherwise go on the
                // plain grid.
                searchBarLabel -> {
                    val searchBarData = SearchBarData()
                    newData = searchBarData
                    searchBarData.initialize(getContext())
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.search_bar_default)
                    searchBarData.isUseDefaultImage = true
                    searchBarData.setBitmap(bitmap)
                    addSearchBar = true
                }
                voiceSearchLabel -> {
                    val voiceSearchData = VoiceSearchData()
                    newData = voiceSearchData
                    voiceSearchData.initialize(getContext())
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.voice_search_default)
                    voiceSearchData.isUseDefaultImage = true
                    voiceSearchData.setBitmap(bitmap)
                }
                cameraSearchLabel -> {
                    val cameraSearchData = CameraSearchData()
                    newData = cameraSearchData
                    cameraSearchData.initialize(getContext())
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.camera_search_default)
                    cameraSearchData.isUseDefaultImage = true
                    cameraSearchData.setBitmap(bitmap)
                }
            }
            // Every created object is initialized with the view's context before it is collected.
            if (newData != null) {
                newData.initialize(context)
                datas.add(newData)
            }
        }

        val searchWidget: Boolean
        if (addSearchBar || widgetData?.hasSearchWidget() == true) {
            searchWidget = true
        } else {
            searchWidget = false
        }
        // Counts created objects, not checked labels, so unmatched labels take no grid cell.
        val dataCount = datas.size

        if (searchWidget) {
            // A widget with at most one object is first resized to full screen width and the
            // height from getSearchWidgetHeight.
            if (!hasMultipleObjects()) {
                widgetData?.setWidth(getSearchWidgetWidth())
                widgetData?.setHeight(getSearchWidgetHeight())
                invalidatePreview()
            }

            // Search widgets lay all objects out in a single row.
            val grid = GridLayout()
            // A missing widget gives a 1 by 1 area.
            val gridWidth = widgetData?.getWidth()?.toInt() ?: 1
            val gridHeight = widgetData?.getHeight()?.toInt() ?: 1
            // One column per object. With no objects the column count is 0: max(1, …) avoids
            // dividing by zero and the loop adds nothing.
            grid.columnCount = dataCount
            grid.rowCount = 1
            val paddingPercent = 0.6
            // The 60% area is split evenly between the columns, so the row of cells is centred
            // horizontally in the widget.
            grid.cellWidth = Math.max(1.0, (gridWidth * paddingPercent)).toInt() / Math.max(1, grid.columnCount)
            grid.cellHeight = Math.max(1.0, (gridHeight * paddingPercent)).toInt()
            // Worked example: a 1080 by 198 widget with 3 objects gives cellWidth 648/3 = 216,
            // cellHeight 118, originX (1080−648)/2 + 108 = 324 and originY (198−118)/2 + 59 = 99.
            // Objects land at x 324, 540 and 756, all with y 99.
            grid.originX = (gridWidth - grid.columnCount * grid.cellWidth) / 2 + grid.cellWidth / 2
            grid.originY = (gridHeight - grid.cellHeight) / 2 + grid.cellHeight / 2

            var j = 0
            var column = 0
            while (column < grid.columnCount) {
                var row = 0
                while (row < grid.rowCount && j < dataCount) {
                    val objectData = datas.get(j)
                    val newX: Int

                    // Voice and camera buttons are pinned to the right edge of the widget.
                    if (objectData is CameraSearchData || objectData is VoiceSearchData) {
                        // The voice button's left edge sits its own width plus 46 in from the
                        // widget's right edge. The camera button is shifted one more camera width
                        // left, so with equal widths it sits just left of the voice button.
                        if (objectData is VoiceSearchData) {
                            val widget = widgetData
                            newX = if (widget != null) {
                                (widget.getWidth() - objectData.width - 46).toInt()
                            } else {
                                0
                            }
                        } else {
                            val widget = widgetData
                            newX = if (widget != null) {
                                (widget.getWidth() - (objectData as CameraSearchData).width * 2 - 46).toInt()
                            } else {
                                0
                            }
                        }
                    } else {
                        // All other objects take their column's position.
                        newX = grid.originX + column * grid.cellWidth
                    }

                    objectData.left = newX.toFloat()
                    // row is always 0 here, so every object in the row gets top originY.
                    objectData.top = (grid.originY + row * grid.cellHeight).toFloat()
                    widgetData?.addData(objectData)
                    setFocusData(objectData)
                    invalidatePreview()
                    row++
                    j++
                }
                column++
            }
        } else {
            // With at most one object, the widget is reset to 400 by 300 before the grid is sized
            // from it.
            if (!hasMultipleObjects()) {
                widgetData?.setWidth(400.0f)
                widgetData?.setHeight(300.0f)
                invalidatePreview()
            }

            val grid = GridLayout()
            val gridWidth = widgetData?.getWidth()?.toInt() ?: 1
            val gridHeight = widgetData?.getHeight()?.toInt() ?: 1
            var columns = 1
            var rows = 1
            // Grow columns and rows alternately until the grid holds every object.
            run {
                var step = 0
                // Worked example: 5 objects first give columns=2 (2×1<5), then rows=2 (2×2<5), then columns=3
                // (3×2≥5), so the grid is 3 columns by 2 rows. One object, or none, leaves the
                // grid at 1×1.
                while (step < dataCount && columns * rows < dataCount) {
                    if (step % 2 == 0) {
                        columns++
                    } else {
                        rows++
                    }
                    ++step
                }
            }
            grid.columnCount = columns
            grid.rowCount = rows

            val paddingPercent = 0.6
            // Worked example: a 400 by 300 widget with 5 objects (3 by 2 grid) gives cellWidth
            // 240/3 = 80, cellHeight 180/2 = 90, originX (400−240)/2 + 40 = 120 and originY
            // (300−180)/2 + 45 = 105.
            grid.cellWidth = Math.max(1.0, (gridWidth * paddingPercent)).toInt() / columns
            grid.cellHeight = Math.max(1.0, (gridHeight * paddingPercent)).toInt() / rows
            grid.originX = (gridWidth - columns * grid.cellWidth) / 2 + grid.cellWidth / 2
            grid.originY = (gridHeight - rows * grid.cellHeight) / 2 + grid.cellHeight / 2

            var j = 0
            var column = 0
            // Cells fill column by column, top to bottom. In the example, the objects go to
            // (120,105), (120,195), (200,105), (200,195) and (280,105), leaving one cell empty.
            while (column < grid.columnCount) {
                var row = 0
                while (row < grid.rowCount && j < dataCount) {
                    val objectData = datas.get(j)
                    val newX = grid.originX + column * grid.cellWidth
                    objectData.left = newX.toFloat()
                    objectData.top = (grid.originY + row * grid.cellHeight).toFloat()
                    widgetData?.addData(objectData)
                    setFocusData(objectData)
                    invalidatePreview()
                    row++
                    j++
                }
                column++
            }
        }
    }

    /**
     * Sums the checked flags over every group that has a CheckState. Two items checked in one
     * group and one in another give 3. No adapter gives 0.
     */
    private fun getCurrentSelectedItemsCount(): Int {
        val expandableItemAdapter = drawerAdapter
        if (expandableItemAdapter == null) {
            return 0
        }
        val checkStateSparseArray = expandableItemAdapter.checkStates
        val numCategory = expandableItemAdapter.categories.size
        var selectedCount = 0
        for (i in 0..numCategory - 1) {
            if (checkStateSparseArray.get(i) == null) {
                continue
            }
            val numChild = checkStateSparseArray.get(i)!!.checkedStates.size()
            for (j in 0..numChild - 1) {
                if (checkStateSparseArray.get(i)!!.checkedStates.get(j)) {
                    selectedCount++
                }
            }

        }
        return selectedCount
    }

    /**
     * Returns checked labels in group-then-child order, which is the order addSelectedObjects
     * creates and places them. Each label is also written to the warning log.
     */
    fun getCurrentSelectedItemsAll(): List<String> {
        val expandableItemAdapter = drawerAdapter
        if (expandableItemAdapter == null) {
            return emptyList()
        }
        val checkStateSparseArray = expandableItemAdapter.checkStates
        val selectItem = ArrayList<String>()
        val numCategory = expandableItemAdapter.categories.size
        for (i in 0..numCategory - 1) {
            if (checkStateSparseArray.get(i) == null) {
                continue
            }
            val numChild = checkStateSparseArray.get(i)!!.checkedStates.size()
            for (j in 0..numChild - 1) {
                if (checkStateSparseArray.get(i)!!.checkedStates.get(j)) {
                    TimberLog.w("EditorView", "Category : " + expandableItemAdapter.categories[i] + ", Selected Child : " + expandableItemAdapter.items[i][j])
                    selectItem.add(expandableItemAdapter.items[i][j])
                }
            }
        }
        return selectItem
    }

    /**
     * Copies the category_name array and wraps the copy as a fixed-size list. Its order must match
     * the item groups added in the adapter's init, since both are read by the same group index.
     */
    private fun getObjectCategoryList(): List<String> {

        val categoryList = resources.getStringArray(R.array.category_name)

        return Arrays.asList(*(Arrays.copyOf(categoryList, categoryList.size)))
    }

    private fun getStringArrayList(arrayID: Int): List<String> {
        val stringArray = resources.getStringArray(arrayID)
        return Arrays.asList(*(Arrays.copyOf(stringArray, stringArray.size)))
    }

    private fun getSearchWidgetHeight(): Float {
        // Keeps a 1080:198 width-to-height ratio: a 1080 px screen gives 198, a 720 px screen
        // gives 132.
        return getSearchWidgetWidth() / 1080.0f * 198.0f
    }

    private fun getSearchWidgetWidth(): Float {
        // Physical screen width in pixels, not the preview's size.
        return resources.getDisplayMetrics().widthPixels.toFloat()
    }

    /**
     * Always resets the header text and clears the drawer's checks, even when nothing animates.
     * The slide-out runs only when the drawer sits at or right of its resting place (translationX
     * ≥ 0) or addingObjects is set, and moves it left by the list's width.
     */
    fun hideDrawer() {
        selectedObjectView?.findViewById<TextView>(R.id.total_added_object)?.text = context.getString(R.string.add_object_select_title)
        drawerAdapter?.clearSelection()
        drawerAdapter?.notifyDataSetChanged()
        if (drawerLayout == null || drawerListView == null) {
            return
        }
        if (drawerLayout!!.translationX >= 0.0f || addingObjects) {
            drawerLayout!!.animate().translationX((-drawerListView!!.width).toFloat()).setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}

                // The title bar returns and the drawer's background view is hidden only once the
                // slide has finished.
                override fun onAnimationEnd(animator: Animator) {
                    editTitleView?.visibility = View.VISIBLE
                    drawerBackground?.setBackgroundColor(Color.TRANSPARENT)
                    drawerBackground?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animator: Animator) {}

                // addingObjects clears as the slide starts, so a back press during the animation
                // is handled as an exit, not as a confirmation.
                override fun onAnimationStart(animator: Animator) {
                    addingObjects = false
                }
            })
        }
    }

    /**
     * Turns touches on the preview into focus and dragging. Down picks the object under the
     * finger, move drags it once past a threshold, and up passes its final position to the
     * object's inside-background setters. Always returns true, so the preview keeps receiving the
     * rest of a gesture after ACTION_DOWN.
     */
    inner class PreviewTouchListener : View.OnTouchListener {
        var lastX: Int = 0
        var lastY: Int = 0
        var dragging: Boolean = false
        /**
         * Pixels a finger must move along either axis before a drag starts. Smaller moves leave
         * the object in place.
         */
        val dragOffset: Int = this@EditorView.context.resources.getDimensionPixelOffset(R.dimen.mouse_drag_offset)

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Without a widget, every touch is swallowed with no effect.
            if (widgetData == null) {
                return true
            }
            val curX = motionEvent.x.toInt()
            val curY = motionEvent.y.toInt()
            val action = motionEvent.action
            var data: AbsObjectData? = null
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture resets dragging. The touch point goes through the inverse of
                    // the preview's image matrix, so findObjectAt gets drawable coordinates. When
                    // findObjectAt returns null, or there is no drawer, focus is cleared.
                    dragging = false
                    lastX = curX
                    lastY = curY
                    val preview = previewImage
                    if (preview != null) {
                        // Map the touch point into the preview image's coordinates.
                        val point = floatArrayOf(curX.toFloat(), curY.toFloat())
                        val matrix = Matrix()
                        preview.imageMatrix.invert(matrix)
                        matrix.mapPoints(point)
                        val x = point[0].toInt()
                        val y = point[1].toInt()
                        val drawer = preview.drawer
                        if (drawer != null) {
                            data = drawer.findObjectAt(x, y)
                        }
                    }
                    setFocusData(data)
                }
                MotionEvent.ACTION_MOVE -> {
                    val diffX = lastX - curX
                    val diffY = lastY - curY
                    if (dragging) {
                        data = widgetData?.getFocusData()
                        // The background is never dragged.
                        if (data != null && data !is BackgroundData) {
                            // Deltas are last minus current, so subtracting them from left and top
                            // makes the object follow the finger. Mapping both the delta and (0,0)
                            // through the inverse matrix and subtracting removes translation and
                            // leaves only scale. With a 2x image scale, a 20 px move right gives
                            // diffX −20, mapped to −10, and left grows by 10.
                            val fArr = floatArrayOf((diffX).toFloat(), (diffY).toFloat())
                            val preview = previewImage
                            if (preview != null) {
                                val matrix = Matrix()
                                preview.imageMatrix.invert(matrix)
                                val point = floatArrayOf(0f, 0f)
                                matrix.mapPoints(point)
                                matrix.mapPoints(fArr)
                                fArr[0] -= point[0]
                                fArr[1] -= point[1]
                            }
                            data.left = data.left - fArr[0]
                            data.top = data.top - fArr[1]
                            previewImage?.invalidate()
                            detailView?.updateFocusData()
                        }
                        // The last point advances on every move, so each event applies only its
                        // own increment.
                        lastX = curX
                        lastY = curY
                    } else if (Math.abs(diffX) > dragOffset || Math.abs(diffY) > dragOffset) {
                        dragging = true
                        lastX = curX
                        lastY = curY
                    }
                }
                // On release, the focused object's left and top are passed, with the preview
                // drawable's intrinsic width and height, to setLeftInsideBackground and
                // setTopInsideBackground, and the preview redraws. This runs after a tap as well
                // as after a drag.
                MotionEvent.ACTION_UP -> {
                    val editorView = this@EditorView
                    val focused = editorView.widgetData?.getFocusData()
                    if (focused != null) {
                        val drawable = editorView.previewImage?.drawable
                        if (drawable != null) {
                            val width = drawable.intrinsicWidth
                            val drawable2 = editorView.previewImage?.drawable
                            if (drawable2 != null) {
                                val height = drawable2.intrinsicHeight
                                focused.setLeftInsideBackground(focused.left, width)
                                focused.setTopInsideBackground(focused.top, height)
                                editorView.invalidatePreview()
                            }
                        }
                    }
                    dragging = false
                }
            }
            return true
        }
    }

    /**
     * Holder for one placement pass. originX and originY are the position given to the first cell,
     * and each further column or row adds cellWidth or cellHeight.
     */
    inner class GridLayout {

        var originX: Int = 0

        var originY: Int = 0

        var cellWidth: Int = 0

        var cellHeight: Int = 0

        var columnCount: Int = 1

        var rowCount: Int = 1

    }

    /**
     * Tag carried by select-object list items. onSelectObjectItemClicked reads which object to
     * focus and whether delete should be enabled.
     */
    inner class SelectObjectListData {

        var focusData: AbsObjectData? = null

        var enabled: Boolean = false

    }

    /**
     * Backs the drawer list. Categories are groups and item labels are children. checkStates
     * holds, per group index, an enabled flag and a checked flag for each child.
     */
    inner class ExpandableItemAdapter : BaseExpandableListAdapter() {

        /**
         * Holds only the holder of the row most recently built or recycled. Each view method sets
         * it before reading it, so it is not kept per row.
         */
        var viewHolder: ViewHolder? = null

        val categories: List<String> = getObjectCategoryList()

        val items = ArrayList<List<String>>()

        val checkStates: SparseArray<CheckState> = SparseArray()

        /**
         * Group order here must match category_name. setSearchEntriesEnabled treats index 6 as the
         * search group and indices 0 to 5 as the others.
         */
        init {
            run {
                items.add(getStringArrayList(R.array.add_image_and_text))
                items.add(getStringArrayList(R.array.add_shape))
                items.add(getStringArrayList(R.array.add_battery))
                items.add(getStringArrayList(R.array.add_analog_clock))
                items.add(getStringArrayList(R.array.add_digital_clock))
                items.add(getStringArrayList(R.array.add_date))
                items.add(getStringArrayList(R.array.add_search))

                if (this@EditorView.widgetData != null && hasMultipleObjects()) {
                    setSearchEntriesEnabled(this@EditorView.widgetData!!.hasSearchWidget())
                }

                // Each group then gets fresh states with every child enabled and unchecked.
                for (i in 0..items.size - 1) {
                    val enabledStates = SparseBooleanArray()
                    val checkedStates = SparseBooleanArray()
                    for (j in 0..items.get(i).size - 1) {
                        checkedStates.put(j, false)
                        enabledStates.put(j, true)
                    }
                    checkStates.put(i, CheckState(enabledStates, checkedStates))
                }
            }
        }

        /**
         * Unchecks every child and refreshes the list. When the widget has at most one object, or
         * none is set, every child is first re-enabled, so an emptied widget can again choose from
         * all groups.
         */
        fun clearSelection() {
            if ((if (this@EditorView.widgetData == null) 1 else this@EditorView.widgetData!!.getDataCount()) <= 1) {
                this@EditorView.drawerAdapter?.checkAll()
            }
            val numCategory = checkStates.size()
            for (i in 0..numCategory - 1) {
                val checkedStates = checkStates.get(i).checkedStates

                val numChild = checkedStates.size()
                for (j in 0..numChild - 1) {
                    checkedStates.put(j, false)
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Sets every child's enabled flag. Checked flags stay as they are, and no refresh is
         * triggered here.
         */
        fun checkAll() {
            val numCategory = checkStates.size()
            for (i in 0..numCategory - 1) {
                val enabledStates = checkStates.get(i).enabledStates

                val numChild = enabledStates.size()
                for (j in 0..numChild - 1) {
                    enabledStates.put(j, true)
                }
            }
        }

        // Disables the non-search groups when the widget has a search widget, otherwise the search group.
        fun setSearchEntriesEnabled(enabled: Boolean) {
            // true disables groups 0 through 5, false disables only group 6. Neither branch
            // enables anything; re-enabling goes through checkAll.
            val start: Int
            val end: Int
            if (enabled) {
                start = 0
                end = 6
            } else {
                start = 6
                end = 7
            }
            for (i in start..end - 1) {
                val enabledStates = checkStates.get(i).enabledStates

                val numChild = enabledStates.size()
                for (j in 0..numChild - 1) {
                    enabledStates.put(j, false)
                }
            }
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return items.get(groupPosition)[childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        /**
         * Children of group 0 get type -1, which getChildView uses to pick the image-and-text row
         * layout. Other groups use the base type.
         */
        override fun getChildType(groupPosition: Int, childPosition: Int): Int {
            return if (groupPosition != 0 || childPosition < 0) super.getChildType(groupPosition, childPosition) else -1
        }

        override fun getChildTypeCount(): Int {
            return 2
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View
            // A row is inflated only when no recycled view is given. Its holder is stored in the
            // view's tag for reuse.
            if (convertView == null) {
                view = if (getChildType(groupPosition, childPosition) == -1) {
                    LayoutInflater.from(this@EditorView.context).inflate(R.layout.object_item_list_row_for_imagetext, parent, false)
                } else {
                    LayoutInflater.from(this@EditorView.context).inflate(R.layout.object_item_list_row, parent, false)
                }
                viewHolder = ViewHolder()
                viewHolder!!.itemText = view.findViewById<View>(R.id.list_row_item) as CheckedTextView?
                viewHolder?.checkBox = view.findViewById(R.id.list_row_check_item)
                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView
            }
            // Group 0's children use the category background colour, the rest use the item colour.
            if (groupPosition == 0) {
                view.setBackgroundColor(ContextColorCompat.getColor(this@EditorView.context, R.color.expand_category_background))
            } else {
                view.setBackgroundColor(ContextColorCompat.getColor(this@EditorView.context, R.color.expand_item_background))
            }
            view.isClickable = false

            val holder = viewHolder
            if (holder != null) {
                holder.itemText?.text = items.get(groupPosition)[childPosition]
                // A missing CheckState counts as disabled. Disabled rows only have their enabled
                // flags cleared; their checked display is not updated.
                val isEnable: Boolean = checkStates.get(groupPosition)?.enabledStates?.get(childPosition) ?: false

                if (isEnable) {
                    // The checked flag drives both the CheckedTextView and the checkbox view's
                    // selected state.
                    val isChecked = checkStates.get(groupPosition).checkedStates.get(childPosition)
                    holder.itemText?.isChecked = isChecked
                    holder.checkBox?.isSelected = isChecked
                    holder.itemText?.isEnabled = true
                    holder.checkBox?.isEnabled = true
                } else {
                    holder.itemText?.isEnabled = false
                    holder.checkBox?.isEnabled = false
                }
            }
            return view
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return items.get(groupPosition).size
        }

        override fun getGroup(groupPosition: Int): Any {
            return categories[groupPosition]
        }

        override fun getGroupCount(): Int {
            return categories.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getGroupType(groupPosition: Int): Int {
            // Group 0 gets type -1 and the smaller header layout in getGroupView.
            return if (groupPosition == 0) -1 else super.getGroupType(groupPosition)
        }

        override fun getGroupTypeCount(): Int {
            return 2
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val view: View
            if (convertView == null) {
                view = if (getGroupType(groupPosition) == -1) {
                    LayoutInflater.from(this@EditorView.context).inflate(R.layout.category_list_row_smaller, parent, false)
                } else {
                    LayoutInflater.from(this@EditorView.context).inflate(R.layout.category_list_row, parent, false)
                }
                viewHolder = ViewHolder()
                viewHolder!!.groupTitle = view.findViewById<View>(R.id.list_row_item) as TextView?
                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView
            }
            // Only group 0's header is marked clickable. It is also the group whose collapse skips
            // the base callback.
            view.isClickable = groupPosition == 0
            val indicatorView = view.findViewById<View>(R.id.list_row_groupindicator) as ImageView?
            if (indicatorView != null) {
                if (isExpanded) {
                    indicatorView.setImageDrawable(ContextColorCompat.getDrawable(this@EditorView.context, R.drawable.btn_list_opened))
                } else {
                    indicatorView.setImageDrawable(ContextColorCompat.getDrawable(this@EditorView.context, R.drawable.btn_list_closed))
                }
            }
            viewHolder?.groupTitle?.text = categories[groupPosition]
            return view
        }

        /**
         * Ids are plain group and child positions, which stay stable because the lists are fixed
         * after init.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        /**
         * Group 0 skips the base collapse callback; other groups pass it on.
         */
        override fun onGroupCollapsed(groupPosition: Int) {
            if (groupPosition != 0) {
                super.onGroupCollapsed(groupPosition)
            }
        }

        /**
         * Child rows fill checkBox and itemText; group rows fill groupTitle only.
         */
        inner class ViewHolder {

            var checkBox: View? = null

            var groupTitle: TextView? = null

            var itemText: CheckedTextView? = null

        }

        /**
         * The first argument becomes enabledStates and the second checkedStates, which matches the
         * order init passes them in.
         */
        inner class CheckState(si: SparseBooleanArray, si2: SparseBooleanArray) {

            val checkedStates: SparseBooleanArray

            val enabledStates: SparseBooleanArray

            init {
                this.enabledStates = si
                this.checkedStates = si2
            }

        }

    }

}
