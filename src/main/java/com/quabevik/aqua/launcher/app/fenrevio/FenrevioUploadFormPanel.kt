package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Xml
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse
import com.quabevik.aqua.launcher.app.CancelAction
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.TouchConsumer
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.util.ExceptionHandler
import com.quabevik.aqua.launcher.view.PanelDialog
import com.quabevik.aqua.launcher.view.PopupLayerView
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.appwidget.view.ActionDialogClickListener
import com.quabevik.appwidget.view.DialogClickListener3
import com.quabevik.common.util.TextLinkUtils
import com.quabevik.common.util.file.FileUtils

import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import app.dialog.DialogManager
import ui.ToastUtils
import app.cache.DialogUtils
import app.quasalio.UltTracker
import upload.UploadOptionsLoader
import app.fenrevio.viewmodel.PackActionViewModel
import app.widget.WidgetPicker
import app.widget.WidgetResultListener

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName

import logging.ErrorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xmlpull.v1.XmlSerializer

/**
 * Extends PanelDialog and handles its own OK and cancel clicks through onClick. The caller
 * configures the public var fields (URIs, hashtags, screenshots, callback, initial status, share
 * flag) before the dialog is shown. onCreate and onStart read them then; onStart re-reads them
 * each time it runs.
 */
class FenrevioUploadFormPanel(context: Context) :
    PanelDialog(
        context,
        R.style.Theme_Dialog_FenrevioUploadForm
    ), View.OnClickListener {

    /**
     * Marker type with no members. onClick casts it to FenrevioHolder before use, so any other
     * implementation fails at confirm time.
     */
    interface UploadFormCallback

    lateinit var backgroundDim: ImageView
    lateinit var progressbarRegExp: ProgressBar
    lateinit var scrollRootView: ScrollView
    lateinit var spinnerStyleCategory: Spinner
    lateinit var spinnerBoard: Spinner
    lateinit var screenshotsView: ViewGroup
    lateinit var publishRadioGroup: RadioGroup
    lateinit var publishRadioButtonPublic: RadioButton
    lateinit var publishRadioButtonUnlisted: RadioButton
    lateinit var publishRadioButtonPrivacy: RadioButton
    lateinit var descEditText: EditText
    lateinit var categoryErrorText: TextView
    lateinit var categoryErrorIcon: View
    lateinit var publishErrorText: View
    lateinit var publishErrorIcon: View
    lateinit var publishWarningView: TextView
    lateinit var checkShareFenrevioContainer: View
    lateinit var checkShareFenrevioCheckBox: CheckBox
    lateinit var progressbar: ProgressBar
    lateinit var aaStyleCategory: StyleCategoryAdapter
    lateinit var aaBoard: BoardAdapter
    lateinit var dialogManager: DialogManager
    lateinit var popupLayer: PopupLayerView
    /**
     * Response from the last private item count request. It is set in the OK flow just before the
     * limit check reads it.
     */
    var myPrivateFenrevio: MyPrivateFenrevioResponse? = null
    /**
     * Holds the step 0 privacy warning dialog once it is created. Nothing in this class reads it
     * again.
     */
    var privacyWarningDialog: AlertController2? = null
    /**
     * Image files shown as thumbnails. onStart rebuilds the thumbnails from this list each time,
     * and null shows none.
     */
    var screenshotFiles: List<File>? = null
    /**
     * Subscription from UploadOptionsLoader, replaced on each load. cancel disposes it so that
     * optionsCallback does not fill a closed form.
     */
    var loadDisposable: Disposable? = null
    /**
     * Subscription for the private count request started by OK. cancel disposes it as well.
     */
    var uploadDisposable: Disposable? = null
    var callback: UploadFormCallback? = null
    /**
     * imageUris, fileUris and hashtags are converted to lists and given to
     * UploadOptionsLoader.load in onStart and again after login. Changes made after onStart only
     * take effect on the next load.
     */
    var imageUris: Set<Uri> = HashSet()
    var fileUris: Set<Uri> = HashSet()
    var hashtags: Set<String> = HashSet()
    var shareFenrevioEnabled: Boolean = false
    /**
     * When true, cancel skips disposing both subscriptions. Only cancel writes this field, and
     * only to false.
     */
    var uploading: Boolean = false
    var copyrightInfo: MyIconCopyrightListView.CategorizedMyIcon? = null
    var fenrevioSource: WidgetPicker? = null
    var uploadViewModel: PackActionViewModel? = null
    /**
     * Applied in onStart. Only PRIVACY has an effect, checking the privacy radio button before
     * options load. Null or any other value leaves the group as it is.
     */
    var initialPublishStatus: InitialPublishStatus? = null
    var step = 0
    val draftStore = DraftStore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fenrevio_upload_form)

        backgroundDim = findViewById(R.id.background_dim)
        // Absorbs touches on the dim layer, which is shown while the private count request runs,
        // so the form cannot be changed meanwhile.
        backgroundDim.setOnTouchListener(TouchConsumer.fenrevioTouchConsumer)
        progressbarRegExp = findViewById(R.id.reg_exp_progressbar)
        scrollRootView = findViewById(R.id.scroll_root)
        progressbar = findViewById(R.id.upload_progressbar)
        findViewById<TextView>(R.id.fenrevio_desc_title)
        categoryErrorText = findViewById(R.id.spinner_category_error_text)
        categoryErrorIcon = findViewById(R.id.spinner_category_error_icon)
        findViewById<TextView>(R.id.fenrevio_board_title)
        publishRadioGroup = findViewById(R.id.publish_radio_group)
        publishRadioButtonPublic = findViewById(R.id.publish_status_public)
        publishRadioButtonUnlisted = findViewById(R.id.publish_status_unlisted)
        publishRadioButtonPrivacy = findViewById(R.id.publish_status_privacy)
        publishErrorText = findViewById(R.id.publish_error_text)
        publishErrorIcon = findViewById(R.id.publish_error_icon)
        screenshotsView = findViewById(R.id.screenshots_container)

        findViewById<View>(R.id.ok_button).setOnClickListener(this)
        findViewById<View>(jp.co.weltalin.android.customlog.R.id.cancel_button).setOnClickListener(this)

        descEditText = findViewById(R.id.edit_desc)
        descEditText.setOnFocusChangeListener(DescriptionFocusListener(this))
        aaStyleCategory = StyleCategoryAdapter(getContext())
        aaBoard = BoardAdapter(getContext(), R.layout.fenrevio_upload_form_spinner_item)
        aaStyleCategory.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout)
        aaBoard.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout)
        spinnerStyleCategory = findViewById(R.id.spinner_category_style)
        spinnerBoard = findViewById(R.id.spinner_board)
        spinnerStyleCategory.setAdapter(aaStyleCategory)
        spinnerBoard.setAdapter(aaBoard)
        // Only the category spinner gets a selection listener; board changes are read only when OK
        // is tapped.
        spinnerStyleCategory.onItemSelectedListener =
            StyleCategorySpinnerListener(this)

        publishWarningView = findViewById(R.id.publish_warning)
        val warningIntro = context.getString(R.string.fenrevio_upload_publish_warning_introduce)
        val warningLink = context.getString(R.string.fenrevio_upload_publish_warning_link)
        val builder = SpannableStringBuilder(warningIntro)
        builder.append(warningLink)
        val start = warningIntro.length
        val end = start + warningLink.length
        builder.setSpan(CopyrightLinkSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        publishWarningView.text = builder
        publishWarningView.movementMethod = LinkMovementMethod.getInstance()

        popupLayer = PopupLayerView(context, null)
        // The popup layer covers the whole panel.
        addContentView(popupLayer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        checkShareFenrevioContainer = findViewById(R.id.check_share_fenrevio_container)
        checkShareFenrevioCheckBox = findViewById(R.id.check_share_fenrevio_checkbox)
        // shareFenrevioEnabled is read only here, so it must be set before the dialog is first
        // shown. The checkbox appears only for designers, and is then pre-checked.
        val designer = AppWidgetHelper.getInstance(getContext()).isDesigner
        if (designer && shareFenrevioEnabled) {
          checkShareFenrevioContainer.visibility = View.VISIBLE
          checkShareFenrevioCheckBox.isChecked = true
        }

        dialogManager = DialogManager()

        // The view model is scoped to the home activity, so it is shared with that activity. When
        // the application has no home activity, uploadViewModel stays null.
        val activity: HomeActivity? = LauncherApplication.Companion.getInstance().homeActivity
        if (activity != null) {
            uploadViewModel = ViewModelProvider(activity).get(
                PackActionViewModel::class.java
            )
        }

        // Each of these views gets its own DescriptionTouchListener, the same listener type in
        // every case.
        val colViews = arrayOf<View>(
            screenshotsView, scrollRootView, spinnerBoard,
            spinnerStyleCategory, publishRadioGroup,
            publishWarningView
        )
        for (view in colViews) {
            view.setOnTouchListener(DescriptionTouchListener(this))
        }

        val hashtagList = findViewById<View>(R.id.fenrevio_hasgtag_list)
        val hashtag0 = findViewById<TextView>(R.id.hashtag_text_0)
        val hashtag1 = findViewById<TextView>(R.id.hashtag_text_1)
        val hashtag2 = findViewById<TextView>(R.id.hashtag_text_2)
        val hashtag3 = findViewById<TextView>(R.id.hashtag_text_3)
        // Runs on the main dispatcher after onCreate returns. The suggestion row is hidden when
        // all four hashtag views have empty text.
        CoroutineScope(Dispatchers.Main).launch {
            // Tapping a suggested hashtag appends it to the description.
            val hashtagViews = listOf(hashtag0, hashtag1, hashtag2, hashtag3)
            for (hashtagView in hashtagViews) {
                hashtagView.setOnClickListener { appendHashtag(hashtagView.text.toString()) }
            }
            val hasHashtag = hashtagViews.any { it.text.isNotEmpty() }
            hashtagList.visibility = if (hasHashtag) View.VISIBLE else View.GONE
        }

        // Logs the screen view once per onCreate, not on each onStart.
        ScreenName.UPLOAD_THEME.sendLog()
    }

    override fun onStart() {
        super.onStart()

        // Clears the old thumbnails first, so a second onStart does not add duplicates.
        screenshotsView.removeAllViews()
        val files: List<File>? = screenshotFiles
        if (files != null) {
            // Every thumbnail is scaled to this fixed pixel height, keeping the aspect ratio. For
            // example, a height of 300 and a 1080x1920 bitmap give scale 0.15625 and a 168x300
            // thumbnail.
            val height: Int =
                context.getResources()
                    .getDimensionPixelSize(R.dimen.fenrevio_upload_form_screenshot_height)
            for (f in files) {
                val imageView: ImageView =
                    getLayoutInflater().inflate(R.layout.xxx_scr_iv, screenshotsView, false) as ImageView
                // The ImageView is added before decoding. A file that BitmapFactory cannot read
                // still leaves an empty slot in the row.
                screenshotsView.addView(imageView as View)
                // Decodes at full size on the main thread before scaling.
                val bitmap: Bitmap? = BitmapFactory.decodeFile(f.getAbsolutePath())
                if (bitmap != null) {
                    val bitmapWidth: Int = bitmap.getWidth()
                    val bitmapHeight: Float = bitmap.getHeight().toFloat()
                    val scale: Float = height / bitmapHeight
                    val scaledWidth: Int = (bitmapWidth.toFloat() * scale).toInt()
                    val scaledHeight: Int = (bitmapHeight * scale).toInt()
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true))
                }
            }
        }

        // The spinner shows and the form is hidden until optionsCallback.onSuccess swaps them.
        progressbar.setVisibility(View.VISIBLE)
        scrollRootView.setVisibility(View.INVISIBLE)

        if (this.initialPublishStatus != null) {
            val statusIndex: Int =
                when (initialPublishStatus) {
                    InitialPublishStatus.PRIVACY -> 1
                    InitialPublishStatus.UNCHECKED -> 2
                    else -> -1
                }

            // Of the values in the when above, only 1 (PRIVACY) leads to a check; 2 and -1 leave
            // the selection unchanged.
            if (statusIndex == 1) {
                publishRadioGroup.check(R.id.publish_status_privacy)
            }
        }

        // Starts the options load. Its result arrives in optionsCallback, which fills the form and
        // starts step 0.
        loadDisposable = UploadOptionsLoader.load(imageUris.toList(), fileUris.toList(), hashtags.toList(), optionsCallback)
    }

    /**
     * Closes the panel and, unless uploading is set, stops the pending load and count request. It
     * then closes every dialog registered with dialogManager and saves a draft. The save is
     * skipped when no options were loaded.
     */
    override fun cancel() {
        super.cancel()
        if (!uploading) {
            loadDisposable?.dispose()
            uploadDisposable?.dispose()
            uploading = false
        }
        dialogManager.dismissAll()
        draftStore.save()
    }

    /**
     * Turns a failed load or count request into a message. A resolved error type gives its
     * message, and an unknown one gives the generic message. The message is logged, shown as a
     * centered long toast, and the panel is cancelled.
     */
    fun showUploadError(e: Throwable) {
        try {
            val errorType: ExceptionHandler.ErrorType? = ExceptionHandler.getErrorType(context, e)
            val message: String =
                if (errorType != null) context.getString(errorType.errorMessageResId) else context.getString(
                    R.string.error_msg_unknown
                )
            UltTracker.logSurvey(context, "upload_$message")
            ErrorLogger.log(e)
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            cancel()
        } catch (loginRequired: ExceptionHandler.LoginRequireException) {
            val builder: ButtonDialogBuilder = ButtonDialogBuilder(getContext())
            builder.setTitle3(R.string.ask_show_userlogin_for_upload)
            builder.setPositiveButton(R.string.ok, DialogClickListener3(this, 3))
            builder.setNegativeButton(R.string.cancel, ActionDialogClickListener(this, 2))
            builder.params.cancelListener = CancelAction(this, 2)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialogManager.addDialog(dialog)
            return
        } catch (upgradeRequired: ExceptionHandler.ClientUpgradeRequireException) {
            return
        }
    }

    val optionsCallback = object : FenrevioLoadCallback {
        override fun onSuccess(optionData: FenrevioDataHolder) {
            val labelStatuses = optionData.labelStatuses
            val idAndLabels = optionData.idAndLabels
            val copyrightList = optionData.copyrightList
            // Inserts a placeholder with a null id and status 0 at position 0 of the style list.
            // onClick treats position 0 as "no category chosen", so this row must stay first.
            labelStatuses.add(
                0, IdLabelAndStatusResponse(
                    null as Long?, context.getString(
                        R.string.fenrevio_upload_choose_style
                    ), 0
                )
            )
            this@FenrevioUploadFormPanel.aaStyleCategory.clear()
            this@FenrevioUploadFormPanel.aaStyleCategory.addAll(labelStatuses)
            this@FenrevioUploadFormPanel.aaStyleCategory.notifyDataSetChanged()
            this@FenrevioUploadFormPanel.aaBoard.clear()
            this@FenrevioUploadFormPanel.aaBoard.addAll(idAndLabels)
            this@FenrevioUploadFormPanel.aaBoard.notifyDataSetChanged()
            this@FenrevioUploadFormPanel.progressbar.setVisibility(View.INVISIBLE)
            this@FenrevioUploadFormPanel.scrollRootView.setVisibility(View.VISIBLE)
            this@FenrevioUploadFormPanel.copyrightInfo = copyrightList
            if (copyrightList == null || copyrightList.prohibitedIcons.isEmpty() && copyrightList.restrictedWidgetThumbnails.isEmpty()) {
                this@FenrevioUploadFormPanel.publishWarningView.visibility = View.GONE
            } else {
                this@FenrevioUploadFormPanel.publishWarningView.visibility = View.VISIBLE
                // Inside the warning case, entries in othersProhibitedIcons,
                // othersProhibitedPanelIcons or restrictedWidgetThumbnails lock the publish group.
                // Public and unlisted are greyed, unchecked and disabled, and privacy is forced
                // checked and disabled, so getPublishStatus returns 6.
                if (!copyrightList.othersProhibitedIcons.isEmpty() || !copyrightList.othersProhibitedPanelIcons.isEmpty() || !copyrightList.restrictedWidgetThumbnails.isEmpty()) {
                    this@FenrevioUploadFormPanel.publishRadioButtonPublic.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.gray_999999
                        )
                    )
                    this@FenrevioUploadFormPanel.publishRadioButtonPublic.buttonTintList =
                        ContextCompat.getColorStateList(context, R.color.gray_999999)
                    this@FenrevioUploadFormPanel.publishRadioButtonPublic.isChecked =
                        false
                    this@FenrevioUploadFormPanel.publishRadioButtonPublic.isEnabled =
                        false
                    this@FenrevioUploadFormPanel.publishRadioButtonUnlisted.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.gray_999999
                        )
                    )
                    this@FenrevioUploadFormPanel.publishRadioButtonUnlisted.buttonTintList =
                        ContextCompat.getColorStateList(context, R.color.gray_999999)
                    this@FenrevioUploadFormPanel.publishRadioButtonUnlisted.isChecked =
                        false
                    this@FenrevioUploadFormPanel.publishRadioButtonUnlisted.isEnabled =
                        false
                    this@FenrevioUploadFormPanel.publishRadioButtonPrivacy.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.fenrevio_upload_form_radio
                        )
                    )
                    this@FenrevioUploadFormPanel.publishRadioButtonPrivacy.buttonTintList =
                        ContextCompat.getColorStateList(context, R.color.orange_f3784d)
                    this@FenrevioUploadFormPanel.publishRadioButtonPrivacy.isChecked =
                        true
                    this@FenrevioUploadFormPanel.publishRadioButtonPrivacy.isEnabled =
                        false
                }
            }

            // Starts the setup dialogs from the first step after each successful load.
            this@FenrevioUploadFormPanel.step = 0
            this@FenrevioUploadFormPanel.showStep()
        }

        override fun onError(e: Throwable) {
            this@FenrevioUploadFormPanel.showUploadError(e)
        }
    }

    /**
     * Adds a space before the tag only when the text does not already end in a space or newline.
     * For example, "hello" plus "#x" gives "hello #x", while "" or "hi\n" take the tag directly.
     * It then confirms with a toast, logs the tag and recolours all hashtags.
     */
    fun appendHashtag(tag: String) {
        var last: Char? = null
        val len: Int = descEditText.text.length
        if (len != 0) {
            last = descEditText.text.get(len - 1)
        }

        if (last == null || last == '\n' || last == ' ') {
            descEditText.text.append(tag)
        } else {
            descEditText.text.append(" $tag")
        }

        ToastUtils.showToast(descEditText, R.string.fenrevio_campaign_hasgtag_added)
        UltTracker.logEventKey(
            context, UltConst.PageType.FENREVIO_UPLOAD,
            UltConst.EventName.INPUT_HASHTAG, UltConst.Key.CLICK, tag
        )
        highlightHashtags()
    }

    /**
     * Colours every match of # followed by one or more word characters. For example, "a #cat!"
     * colours characters 2 to 6 ("#cat") and leaves the "!" plain. A lone "#" gets no colour.
     */
    fun highlightHashtags() {
        val description = descEditText.text.toString()
        val matcher = Pattern.compile("#(\\w+)").matcher(description)
        val spannable = SpannableString(description)
        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            val color = context.getColor(R.color.text_common_link)
            spannable.setSpan(
                ForegroundColorSpan(color),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Replaces the whole text with a copy that carries the colour spans. Spans are rebuilt
        // from scratch on each call. The cursor position is kept across the replacement.
        val selectionStart = descEditText.selectionStart
        val selectionEnd = descEditText.selectionEnd
        descEditText.setText(spannable)
        descEditText.setSelection(selectionStart, selectionEnd)
    }

    /**
     * OK runs both checks before deciding, so a missing category and a missing publish status are
     * flagged together. Cancel delegates to cancel().
     */
    override fun onClick(v: View) {
        if (v.id == R.id.ok_button) {
            var valid = true
            // Position 0 is the placeholder row inserted by optionsCallback. When it is selected
            // the spinner gets the error background and text; otherwise the error is cleared.
            if (spinnerStyleCategory.selectedItemPosition == 0) {
                spinnerStyleCategory.setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.fenrevio_upload_spinner_bg_error
                    )
                )
                categoryErrorText.setVisibility(View.VISIBLE)
                categoryErrorText.requestFocus()
                categoryErrorIcon.setVisibility(View.VISIBLE)
                valid = false
            } else {
                spinnerStyleCategory.setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.fenrevio_upload_spinner_bg
                    )
                )
                categoryErrorText.setVisibility(View.GONE)
                categoryErrorIcon.setVisibility(View.GONE)
            }

            // -1 means no publish button is checked. All three buttons are tinted with the warning
            // colour. PublishRadioGroupListener is attached only here, so it exists only after the
            // user has tried to submit without a status.
            if (getPublishStatus() == -1L) {
                valid = false
                publishRadioButtonPublic.setButtonTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.fenrevio_upload_publish_warning
                    )
                )
                publishRadioButtonUnlisted.setButtonTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.fenrevio_upload_publish_warning
                    )
                )
                publishRadioButtonPrivacy.setButtonTintList(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.fenrevio_upload_publish_warning
                    )
                )
                publishErrorText.setVisibility(View.VISIBLE)
                publishErrorIcon.setVisibility(View.VISIBLE)
                publishRadioGroup.setOnCheckedChangeListener(
                    PublishRadioGroupListener(this)
                )
            }

            if (!valid) {
                // REJECT haptic feedback is only requested on API 30 (R) and above.
                // FLAG_IGNORE_GLOBAL_SETTING makes it play even when the system haptic setting is
                // off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    v.isHapticFeedbackEnabled = true
                    v.performHapticFeedback(HapticFeedbackConstants.REJECT, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                }

                return
            } else {
                // Shows the dim layer and progress bar while the private count is fetched. Both
                // are hidden again in onSuccess, before the limit decision.
                backgroundDim.setVisibility(View.VISIBLE)
                progressbarRegExp.setVisibility(View.VISIBLE)
                val privateFenrevioCallback: MyPrivateFenrevioCallback = object : MyPrivateFenrevioCallback {
                    override fun onSuccess(response: MyPrivateFenrevioResponse) {
                        this@FenrevioUploadFormPanel.myPrivateFenrevio = response
                        val publishStatus: Long = this@FenrevioUploadFormPanel.getPublishStatus()
                        val overLimit: Boolean
                        // The limit applies only to status 6 (privacy button). It is reached when
                        // count is at least maxCount. For example, count 10 and maxCount 10 is
                        // over the limit, while count 9 is not.
                        if (publishStatus == 6L) {
                            val info: MyPrivateFenrevioResponse? =
                                this@FenrevioUploadFormPanel.myPrivateFenrevio
                            if (info != null && info.count >= info.maxCount) {
                                overLimit = true
                            } else overLimit = false
                        } else overLimit = false

                        this@FenrevioUploadFormPanel.backgroundDim.setVisibility(View.GONE)
                        this@FenrevioUploadFormPanel.progressbarRegExp.setVisibility(View.GONE)
                        // Over the limit: an explanatory dialog is shown through DialogUtils
                        // rather than dialogManager, focus returns to the publish group, and the
                        // panel stays open.
                        if (overLimit) {
                            val info: MyPrivateFenrevioResponse? =
                                this@FenrevioUploadFormPanel.myPrivateFenrevio
                            // maxCount is the value returned by the API
                            val maxCount: Any = if (info != null) info.maxCount else 9999L
                            val message: String =
                                this@FenrevioUploadFormPanel.context.getString(
                                    R.string.dialog_msg_fenrevio_publish_private_status_na, maxCount
                                )
                            val builder: ButtonDialogBuilder =
                                ButtonDialogBuilder(getContext())
                            builder.setTitle2(R.string.dialog_title_fenrevio_publish_private_status_na)
                            builder.params.message = message
                            builder.setPositiveButton(R.string.ok, null)
                            DialogUtils.showDialog(builder.create())
                            this@FenrevioUploadFormPanel.publishRadioGroup.requestFocus()
                        } else {
                            // Trims leading and trailing characters at or below a space, which
                            // includes control characters as well as blanks.
                            val description: String = descEditText.text.toString().trim { it <= ' ' }
                            val styleId: Long? =
                                (spinnerStyleCategory.getSelectedItem() as IdLabelAndStatusResponse).id
                            val styleIdList = ArrayList<Long>()
                            if (styleId != null) {
                                styleIdList.add(styleId)
                            }
                            // The selected style id goes into a one-element array. It becomes null
                            // when the selected row has a null id.
                            val panelIds: LongArray? =
                                if (styleIdList.size > 0) styleIdList.toLongArray() else null
                            val boardId: Long = (spinnerBoard.getSelectedItem() as IdAndLabelResponse).id

                            // With no callback set, nothing is passed on, but the panel is still
                            // dismissed and a draft saved.
                            val uploadCallback = callback
                            if (uploadCallback != null) {
                                val checked: Boolean = checkShareFenrevioCheckBox.isChecked()
                                // The callback must be a FenrevioHolder, or this cast throws
                                // ClassCastException. The chosen values are written into its
                                // uploader, and confirmed is set to true.
                                val handler = uploadCallback as FenrevioHolder
                                handler.fenrevio.setDescription(description)
                                val settings: FenrevioUploader = handler.host
                                settings.panelIds = panelIds
                                settings.boardId = boardId
                                settings.status = publishStatus
                                settings.confirmed = true
                                settings.shareFenrevio = checked
                            }
                            // A draft is saved after dismiss as well, using the values still held
                            // by the views.
                            dismiss()
                            draftStore.save()
                        }
                    }

                    override fun onError(e: Throwable) {
                        this@FenrevioUploadFormPanel.showUploadError(e)
                    }
                }

                // The count request runs on the io scheduler and reports back on the main thread.
                // Its disposable is kept so cancel can stop it.
                this.uploadDisposable = Maybe.fromCallable(PrivateFenrevioCountCallable.INSTANCE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<MyPrivateFenrevioResponse> { success -> privateFenrevioCallback.onSuccess(success) },
                        Consumer<Throwable> { error -> privateFenrevioCallback.onError(error) })
            }
        } else if (v.id == jp.co.weltalin.android.customlog.R.id.cancel_button) {
            cancel()
            return
        }
    }

    /**
     * Maps the checked publish button to a status code: privacy 6, public 0, unlisted 5, and -1
     * when nothing is checked. onClick treats -1 as invalid, and DraftStore writes the code to the
     * draft as is.
     */
    fun getPublishStatus(): Long {
        val publishStatus: Long
        when (publishRadioGroup.getCheckedRadioButtonId()) {
            R.id.publish_status_privacy -> publishStatus = 6L
            R.id.publish_status_public -> publishStatus = 0L
            R.id.publish_status_unlisted -> publishStatus = 5L
            else -> publishStatus = -1L
        }

        return publishStatus
    }

    // Steps shown in order: 0 privacy warning, 1 copyright warning, 2 restore of a saved draft.
    fun showStep() {
        if (step == 0) {
            // Step 0 builds the privacy warning from a custom layout. Its OK button uses
            // FormClickListener, and the checkbox uses PrivacyCheckListener, which receives the OK
            // button. The dialog cannot be closed by touching outside it.
            val builder: AlertController2.Builder =
                AlertController2.Builder(getContext())
            val tracker: FenrevioTracker =
                FenrevioTracker(getContext())
            val contentView: View = LayoutInflater.from(getContext()).inflate(
                R.layout.privacy_warning_view,
                null as ViewGroup?,
            )
            val params = builder.params
            params.customView = contentView
            params.cancelListener = UploadFormCancelListener(this, 0)
            val messageView: TextView =
                contentView.findViewById(R.id.privacy_warning_checkbox_message)
            val linkColor: Int = context.getResources().getColor(R.color.privacy_warning_link)
            val emphasisColor: Int =
                context.getResources().getColor(R.color.positive_flat_button_bg_color_pressed)
            val message: String = getContext().getResources()
                .getString(R.string.privacy_warning_checkbox)
            // Opens one of two external pages in a new task. Index 0 picks the first page and any
            // other index picks the second.
            val startFenrevio: (Int) -> Unit = { index ->
                val url = if (index == 0) "https://www.terms.example/ja/company/terms/"
                    else "https://www.notice.example/about/notice/581"
                getContext().startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            // Span offsets are fixed: characters 0 to 4 and 7 to 12 become links with indexes 0
            // and 1, and 15 to 22 get the emphasis colour. They assume the string resource's
            // layout. A text shorter than 22 characters makes setSpan throw
            // IndexOutOfBoundsException.
            val spannable = SpannableString(message)
            spannable.setSpan(TextLinkUtils(0, startFenrevio), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(TextLinkUtils(1, startFenrevio), 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(linkColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(linkColor), 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(emphasisColor), 15, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            messageView.text = spannable
            messageView.movementMethod = LinkMovementMethod.getInstance()
            val okButton: View = contentView.findViewById(R.id.privacy_warning_ok)
            okButton.setOnClickListener(FormClickListener(tracker, this))
            val checkBox: View = contentView.findViewById(R.id.privacy_warning_checkbox)
            (checkBox as CheckBox).setOnCheckedChangeListener(
                PrivacyCheckListener(
                    tracker,
                    okButton
                )
            )
            val dialog: AlertController2 = builder.create()
            privacyWarningDialog = dialog
            dialog.setCanceledOnTouchOutside(false)
            dialogManager.addDialog(dialog)
            // Logs a view of the privacy warning page each time step 0 is shown.
            UltTracker.logViewForType(
                tracker.context,
                FenrevioTracker.pageType
            )
        } else if (step == 1) {
            if (copyrightInfo == null || copyrightInfo!!.othersProhibitedIcons.isEmpty() && copyrightInfo!!.othersProhibitedPanelIcons.isEmpty()) {
                advanceStep()
            } else {
                val builder: ButtonDialogBuilder = ButtonDialogBuilder(context)
                builder.setTitle2(R.string.warning_title_copyright_protection)
                val params = builder.params
                params.gravity = Gravity.CENTER
                val icon: Drawable =
                    params.context.resources.getDrawable(R.drawable.ic_dialog_exclamation)
                builder.params.icon = icon
                builder.setTitle3(R.string.warning_msg_copyright_protection)
                builder.setPositiveButton(
                    R.string.ok,
                    FenrevioDialogClickListener(this, 0)
                )
                builder.setNegativeButton(
                    R.string.cancel,
                    FenrevioDialogButtonListener(this, 0)
                )
                val dialog: AlertController2 = builder.create()
                dialogManager.addDialog(dialog)
            }
        } else if (step == 2) {
            // Step 2 looks for the draft at the same cache path that DraftStore.save writes. If no
            // file exists, the chain simply ends.
            val file: File = File(
                context.cacheDir,
                "tmp_upload" + File.separator +
                        "tmp_upload.xml"
            )
            if (file.exists()) {
                val builder: ButtonDialogBuilder = ButtonDialogBuilder(context)
                // One UploadFormRestorer handles both the confirm and cancel buttons. Dismissing
                // the dialog another way goes to DialogCancelListener3 with the same draftStore.
                val restorer: UploadFormRestorer = UploadFormRestorer(
                    draftStore,
                    this
                )
                builder.setTitle3(R.string.fenrevio_upload_ask_remain_editing)
                builder.setPositiveButton(R.string.confirm, restorer)
                builder.setNegativeButton(R.string.cancel, restorer)
                builder.params.cancelListener = DialogCancelListener3(draftStore, 0)
                val dialog: AlertController2 = builder.create()
                dialogManager.addDialog(dialog)
            }
        }
    }

    /**
     * Moves to the next step and shows it. Steps above 2 match no branch in showStep, so the chain
     * ends there.
     */
    fun advanceStep() {
        step++
        showStep()
    }

    /**
     * Starts the login flow. The widget picker source is fenrevioSource, or the home activity if
     * that is a WidgetPicker, or null otherwise.
     */
    fun launchHomepackbuzzActivity() {
        val source: WidgetPicker? = fenrevioSource ?: LauncherApplication.Companion.getInstance().homeActivity as? WidgetPicker

        val panel = this
        HomepackbuzzActivity.Launcher.startLoginForResult(
            this.context,
            null, source, 0,
            object : WidgetResultListener {
                override fun onResult(resultCode: Int, data: Intent?) {
                    // A missing intent or missing "reason" extra counts as -1. Only reason 1 opens
                    // the dialog with a try-again button; every other result cancels the panel.
                    if ((if (data != null) data.getIntExtra("reason", -1) else -1) == 1) {
                        val builder = ButtonDialogBuilder(context)
                        builder.setTitle3(R.string.fenrevio_upload_not_available_on_logout)
                        val positiveBuilder = builder.setPositiveButton(
                            R.string.fenrevio_upload_try_again,
                            FenrevioDialogClickListener(panel, 1)
                        )
                        val negativeBuilder = positiveBuilder.setNegativeButton(
                            android.R.string.cancel,
                            FenrevioDialogButtonListener(panel, 2)
                        )
                        // Dialog buttons and cancel go to listeners that receive this panel with
                        // codes 1 and 2 (buttons) and 1 (cancel).
                        negativeBuilder.params.cancelListener = UploadFormCancelListener(panel, 1)
                        val dialog: AlertController2 = negativeBuilder.create()
                        dialogManager.addDialog(dialog)
                    } else {
                        panel.cancel()
                    }
                }

                // Reloads the options with the same URIs and hashtags. Success resets step to 0,
                // so the setup dialogs run again.
                override fun onRequestResult(requestCode: Int, result: Int, data: Intent?) {
                    loadDisposable = UploadOptionsLoader.load(imageUris.toList(), fileUris.toList(), hashtags.toList(), optionsCallback)
                }

            }
        )
    }


    /**
     * Plain adapter for boards. The item layout comes from onCreate, and its drop-down layout is
     * set there.
     */
    inner class BoardAdapter(context: Context, layout: Int) :
        ArrayAdapter<IdAndLabelResponse>(context, layout)

    /**
     * Passes 0 as the layout resource because getView inflates its own layout. The drop-down path
     * uses the resource set with setDropDownViewResource in onCreate.
     */
    inner class StyleCategoryAdapter(context: Context) :
        ArrayAdapter<IdLabelAndStatusResponse>(
            context, 0
        ) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Reuses convertView when given. Items with status 1 show their label in the "new" text
         * view and hide the normal one; every other status, or a null item, does the reverse. Both
         * views are set each time because views are recycled.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(
                    R.layout.fenrevio_uploadform_category_item,
                    parent,
                    false
                )
            }

            val normal: TextView = convertView!!
                .findViewById(R.id.uploadform_category_normal_text)
            val new: TextView = convertView
                .findViewById(R.id.uploadform_category_new_text)
            val item: IdLabelAndStatusResponse? = this.getItem(position)
            val status: Int? = if (item != null) item.status else null
            if (status == null || status != 1) {
                normal.text = if (item != null) item.label else null
                normal.visibility = View.VISIBLE
                new.visibility = View.GONE
            } else {
                new.text = item!!.label
                new.visibility = View.VISIBLE
                normal.visibility = View.GONE
            }

            return convertView
        }


        /**
         * Relies on the drop-down layout's root being a TextView, or this cast fails. Status 1
         * adds a trailing "new" drawable. Other rows have their drawables cleared, so a recycled
         * row does not keep a badge.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView: TextView =
                super.getDropDownView(position, convertView, parent) as TextView
            val item: IdLabelAndStatusResponse? = this.getItem(position)
            if (item != null && item.status == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.fenrevio_upload_form_status_new,
                    0
                )
            } else {
                textView.setCompoundDrawables(null as Drawable?, null, null, null)
            }

            return textView
        }
    }

    /**
     * Saves and deletes the single draft file under the cache directory's tmp_upload folder. It
     * reads the panel's views directly, so it must only run after onCreate.
     */
    inner class DraftStore() {
        fun save() {
            // Before options load the style adapter is empty, so nothing is saved. Once loaded it
            // holds at least the placeholder row. The board spinner cast also assumes a selected
            // board.
            if (aaStyleCategory.count == 0) return
            val desc: String = descEditText.text.toString().trim { it <= ' ' }
            val boardIdPosition: Long = (spinnerBoard.selectedItem as IdAndLabelResponse).id
            val styleResponse = spinnerStyleCategory.getSelectedItem() as IdLabelAndStatusResponse
            // The placeholder row's null id is stored as 0, so 0 means no style chosen.
            val style: Long = if (styleResponse.id != null) {
                styleResponse.id
            } else 0L
            val publishStatus: Long = getPublishStatus()
            // Writes only if the description is non-empty, a style is chosen, or the publish
            // status is not 0. For example, an empty description, the placeholder style and public
            // (0) write nothing, while the same form with privacy (6) writes.
            if (desc != "" || style != 0L || publishStatus != 0L) {
                val tmpDir: File = File(context.cacheDir, "tmp_upload")
                // Deletes the whole folder before writing, so only one draft exists at a time.
                FileUtils.deleteFile(tmpDir)
                tmpDir.mkdirs()
                val draftFile: File = File(tmpDir, "tmp_upload.xml")
                var xml: FileOutputStream? = null
                try {
                    xml = FileOutputStream(draftFile)
                    // Writes an XML declaration and then the elements description, board, style,
                    // publish_status and check_after_upload, in that order. check_after_upload is
                    // always "true".
                    val serializer: XmlSerializer = Xml.newSerializer()
                    serializer.setOutput(xml, "UTF-8")
                    serializer.startDocument("UTF-8", true)
                    serializer.startTag("", "description")
                    serializer.text(desc)
                    serializer.endTag("", "description")
                    serializer.startTag("", "board")
                    serializer.text(boardIdPosition.toString() + "")
                    serializer.endTag("", "board")
                    serializer.startTag("", "style")
                    serializer.text(style.toString() + "")
                    serializer.endTag("", "style")
                    serializer.startTag("", "publish_status")
                    serializer.text(publishStatus.toString() + "")
                    serializer.endTag("", "publish_status")
                    serializer.startTag("", "check_after_upload")
                    serializer.text("true")
                    serializer.endTag("", "check_after_upload")
                    serializer.endDocument()
                } catch (e: FileNotFoundException) {
                    if (xml == null) return
                } catch (e: IllegalArgumentException) {
                    if (xml == null) return
                } catch (e: IllegalStateException) {
                    if (xml == null) return
                } catch (e: IOException) {
                    if (xml == null) return
                } finally {
                    // Closes the stream whether or not writing succeeded, and ignores errors from
                    // close.
                    if (xml != null) {
                        try {
                            xml.close()
                        } catch (closeError: IOException) {
                        }
                    }
                }
            }
        }

        /**
         * Removes the draft folder and its file, so a later step 2 finds nothing to restore.
         */
        fun deleteDraft() {
            val tmpDir: File = File(context.cacheDir, "tmp_upload")
            FileUtils.deleteFile(tmpDir)
        }

    }
}
