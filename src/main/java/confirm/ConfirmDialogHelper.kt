package confirm

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.dialog.AlertController2
import com.quabevik.aqua.launcher.buzzhome.R
import oneshot.SingleUseValue

/**
 * Asks the user to confirm leaving an edit: OK sends the view model's one-shot event and closes
 * the dialog (as DialogClickListener3 case 8 does), and [onDispose] then runs [onConfirm] once per
 * event.
 */
class ConfirmDialogHelper(
    val viewModel: ConfirmViewModel,
    val lifecycleOwner: LifecycleOwner,
    private val onConfirm: () -> Unit,
) : Observer<SingleUseValue<Unit>> {

    override fun onChanged(value: SingleUseValue<Unit>?) {
        if (value?.take() != null) onDispose()
    }

    fun onDispose() {
        onConfirm()
    }

    fun show(fragment: Fragment) {
        AlertController2.Builder(fragment.requireContext())
            .setMessage(R.string.exit_popup_caution)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                viewModel.dismissEvent.value = SingleUseValue(Unit)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }
}
