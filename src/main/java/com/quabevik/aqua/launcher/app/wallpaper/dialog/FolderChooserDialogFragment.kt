/*
 * Shows a dialog listing device folders and reports the tapped folder to the parent fragment
 * manager. The result goes under PARAM_DIALOG_FRAGMENT as a Bundle holding PARAM_SUCCESS set to
 * true and the chosen FolderChooserRow under PARAM_ITEM, and the dialog dismisses afterwards. The
 * close button dismisses without posting any result, so listeners must handle the missing case.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertController2
import repository.FolderRepository
import com.quabevik.aqua.launcher.buzzhome.R

class FolderChooserDialogFragment : DialogFragment() {
    companion object {
        const val PARAM_DIALOG_FRAGMENT = "folder_chooser"
        const val PARAM_SUCCESS = "success"
        const val PARAM_ITEM = "chosen_item"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = layoutInflater
        // Inflated with no parent because the view becomes the dialog's custom view.
        val view = inflater.inflate(R.layout.dialog_folder_chooser, null)

        view.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }
        val builder = AlertController2.Builder(this.requireContext())
        builder.params.customView = view
        val dialog = builder.create()

        val listView = view.findViewById<RecyclerView>(R.id.list_dialog_listview)
        val adapter = FolderChooserAdapter { chosen ->
            parentFragmentManager
                .setFragmentResult(
                    PARAM_DIALOG_FRAGMENT, bundleOf(
                        PARAM_SUCCESS to true,
                        PARAM_ITEM to chosen
                    )
                )
            dismiss()
        }
        // The adapter must be attached before loading, since the loader finds it by casting
        // recyclerView.adapter and would otherwise drop the rows.
        listView.adapter = adapter

        FolderRepository.create(listView.context.contentResolver)
            .let(::FoldersLoaderService)
            .invoke(listView)
        return dialog
    }
}
