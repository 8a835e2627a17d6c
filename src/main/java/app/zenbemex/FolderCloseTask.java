/*
 * Dismisses the owner handler's folder detail popup when the captured container is a Folder and
 * the popup is showing, and does nothing otherwise. Both references are fixed at construction, and
 * invoke always returns Unit.INSTANCE.
 */
package app.zenbemex;

import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class FolderCloseTask implements Function0 {

    public final WorkspaceItemPopupHandler $owner;
    public final ItemContainer $origin;

    public FolderCloseTask(WorkspaceItemPopupHandler workspaceItemPopupHandler, ItemContainer itemContainer) {
        this.$owner = workspaceItemPopupHandler;
        this.$origin = itemContainer;
    }

    @Override
    public final Object invoke() {
        ItemContainer itemContainer = this.$origin;
        WorkspaceItemPopupHandler workspaceItemPopupHandler = this.$owner;
        // The handler is dereferenced right away, so a null owner throws here rather than at the
        // popup check.
        Objects.requireNonNull(workspaceItemPopupHandler);
        if ((itemContainer instanceof Folder) && workspaceItemPopupHandler.folderDetailView.isPopupShowing()) {
            workspaceItemPopupHandler.folderDetailView.dismissPopup();
        }
        return Unit.INSTANCE;
    }
}
