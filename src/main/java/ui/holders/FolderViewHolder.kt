/*
 * Looks up the views of one folder row once, at creation: expand indicator, start icon, name
 * label, edit control, add button and the two trash controls.
 */
package ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quabevik.aqua.launcher.buzzhome.R

class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val expandIndicator: ImageView = view.findViewById(R.id.expand_indicator)
    val startIcon: ImageView = view.findViewById(R.id.start_icon)
    val folderNameLabel: TextView = view.findViewById(R.id.folder_name_without_description)
    val editFolderName: View = view.findViewById(R.id.edit_folder_name)
    val addButton: View = view.findViewById(R.id.add_button)
    val commitTrash: View = view.findViewById(R.id.commit_trash)
    val trashButton: View = view.findViewById(R.id.trash_button)
    /**
     * This uses the same id as folderNameLabel, so both properties point to one TextView.
     */
    val folderNameLabelAlt: TextView = view.findViewById(R.id.folder_name_without_description)
}
