/*
 * Shows an AlertDialog that reports an error and routes the user's choice back to the hosting
 * context. show() packs an ErrorDialogConfig into the fragment arguments, and onCreate unpacks it.
 * onAttach uses the host as the listener if it implements ErrorDialogListener, and onCreateDialog
 * builds the buttons from the config. The lifecycle calls onAttach and onCreate before
 * onCreateDialog, so both lateinit fields are set by the time they are read there. The positive
 * button reports onRetry, the optional negative button onDismissed, and a cancel onCancelled.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

class ErrorDialogFragment : DialogFragment() {
    /**
     * エラーを通知するダイアログを表示させるための共通フラグメント
     */

    data class ErrorDialogConfig(
        val requestCode: Int,
        val message: String,
        val title: String? = null,
        val positiveButtonText: String = "OK",
        val negativeButtonText: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in the same order that createFromParcel reads them back: requestCode,
         * message, title, positive text, then negative text.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(requestCode)
            out.writeString(message)
            out.writeString(title)
            out.writeString(positiveButtonText)
            out.writeString(negativeButtonText)
        }

        companion object CREATOR : Parcelable.Creator<ErrorDialogConfig> {
            /**
             * message and positiveButtonText are read with !! because the constructor types them
             * as non-null, while title and negativeButtonText may come back null.
             */
            override fun createFromParcel(parcel: Parcel): ErrorDialogConfig {
                return ErrorDialogConfig(
                    parcel.readInt(), parcel.readString()!!,
                    parcel.readString(), parcel.readString()!!, parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ErrorDialogConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Set in onAttach. Every callback goes through get()?., so once the referent is cleared the
     * callbacks are skipped.
     */
    lateinit var listener: WeakReference<ErrorDialogListener>
    lateinit var errorDialogConfig: ErrorDialogConfig

    interface ErrorDialogListener {
        fun onRetry(fragment: ErrorDialogFragment)
        fun onCancelled(fragment: ErrorDialogFragment)
        fun onDismissed(fragment: ErrorDialogFragment)
    }

    class NoOpErrorDialogListener : ErrorDialogListener {
        override fun onRetry(fragment: ErrorDialogFragment) = Unit
        override fun onCancelled(fragment: ErrorDialogFragment) = Unit
        override fun onDismissed(fragment: ErrorDialogFragment) = Unit
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
            ?: throw IllegalStateException("Activity can be null")

        val builder = AlertDialog.Builder(activity).apply {
            setTitle(errorDialogConfig.title)
            setMessage(errorDialogConfig.message)
            setPositiveButton(errorDialogConfig.positiveButtonText) { _, _ ->
                listener.get()?.onRetry(this@ErrorDialogFragment)
            }
            // Only a non-null negativeButtonText adds a second button, so with the default null
            // the dialog shows just the positive one.
            errorDialogConfig.negativeButtonText?.let {
                setNegativeButton(it) { _, _ ->
                    listener.get()?.onDismissed(this@ErrorDialogFragment)
                }
            }
        }
        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the context does not implement ErrorDialogListener the cast throws, and the catch
        // falls back to a listener that ignores every event.
        listener = try {
            WeakReference(context as ErrorDialogListener)
        } catch (t: Throwable) {
            WeakReference(NoOpErrorDialogListener())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment was added without the arguments that show() supplies.
        errorDialogConfig = arguments?.getParcelable<ErrorDialogConfig>(ERROR_DIALOG_CONFIG_KEY)
            ?: throw IllegalStateException("ErrorDialogConfig can not be null")
    }

    override fun onCancel(dialog: DialogInterface) {
        listener.get()?.onCancelled(this)
    }

    companion object {
        const val ERROR_DIALOG_CONFIG_KEY = "ERROR_DIALOG_CONFIG_KEY"

        fun show(
            manager: FragmentManager,
            tag: String,
            config: ErrorDialogConfig
        ) {
            val fragment = ErrorDialogFragment()
            val args = Bundle()
            args.putParcelable(ERROR_DIALOG_CONFIG_KEY, config)
            fragment.arguments = args
            // commitAllowingStateLoss lets show() be called even after the host has saved its
            // state, instead of throwing.
            manager.beginTransaction()
                .add(fragment, tag)
                .commitAllowingStateLoss()
        }
    }
}
