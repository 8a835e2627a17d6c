package workspace

import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import fenrevio.convert.FenrevioConverter
import fenrevio.convert.ThemeApplier
import kotlin.jvm.internal.Ref
import theme.ThemeComposer

/**
 * Builds a hidden WorkspaceView of the user's workspace inside a screen (the icon chooser), so the
 * theme can be captured and exported from it. Panels and dock are bound by [bindWorkspace], which
 * HomeActivity uses for its own workspace; the view's tag holds the Workspace.
 */
class WorkspaceViewInflater {
    /**
     * Returns null when the preview layout holds no WorkspaceView. The creator's materials
     * (ThemeMaterials.holder: its backgrounds, one per panel, the icon preset, icons and widgets) are
     * put into the template's items by ThemeApplier, which takes the preset images from [resources].
     */
    fun createWorkspaceView(
        parent: ViewGroup,
        inflater: LayoutInflater,
        resources: Resources,
        converter: FenrevioConverter
    ): WorkspaceView? {
        val root = inflater.inflate(R.layout.fenrevio_preview, parent, false)
        val workspaceView = root.findViewById<View>(R.id.workspace) as? WorkspaceView ?: return null
        val (workspace, displayOptions) = converter.loadWorkspace()
        val materials = ThemeMaterials.holder
        ModelTreeUtil.traverse(workspace, ThemeApplier(materials, materials.presetResources,
            ThemeComposer(LauncherApplication.getInstance().iconManager), resources,
            materials.backgrounds.map { Uri.parse(it.croppedUri) }, Ref.IntRef()))
        root.visibility = View.INVISIBLE
        parent.addView(root)
        workspaceView.setDisplayOptions(displayOptions)
        bindWorkspace(workspaceView, workspace)
        return workspaceView
    }

    companion object {
        /** Creates the panel, item and dock views of [workspace] in [workspaceView]. */
        @JvmStatic
        fun bindWorkspace(workspaceView: WorkspaceView, workspace: Workspace) {
            workspaceView.tag = workspace
            val desktopView = workspaceView.desktopView
            desktopView.tag = workspace.desktop
            desktopView.removeAllViews()
            for (panel in workspace.desktop.children(Panel::class.java)) {
                val panelView = desktopView.createPanelView(panel)
                for (item in panel.children(AbsItem::class.java)) {
                    desktopView.createItemView(item)?.let { panelView.addView(it) }
                }
                desktopView.addView(panelView)
            }
            val dockView = workspaceView.dockView
            dockView.tag = workspace.dock
            dockView.removeAllViews()
            for (item in workspace.dock.children(AbsItem::class.java)) {
                dockView.createItemView(item)?.let { dockView.addView(it) }
            }
        }
    }
}
