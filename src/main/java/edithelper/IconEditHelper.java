package edithelper;

import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.view.IconLabelView;

/**
 * State the item editor keeps for an item inside a folder: the folder and the custom icon the
 * item had when the edit began.
 */
public class IconEditHelper {
    public final WorkspaceView workspaceView;
    public Folder parentFolder;
    public Icon originalCustomIcon;

    public IconEditHelper(WorkspaceView workspaceView) {
        this.workspaceView = workspaceView;
    }

    /** Redraws the folder's icon on the workspace after a change to one of its items. */
    public void onItemChanged(AbsItem item) {
        if (parentFolder == null || workspaceView == null)
            return;
        IconLabelView folderView = workspaceView.findViewWithTag(parentFolder);
        if (folderView != null)
            WorkspaceView.refreshIcon(folderView.getContext(), folderView);
    }
}
