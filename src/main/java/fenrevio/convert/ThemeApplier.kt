/*
 * Rewrites a launcher model tree with theme materials while ModelTreeUtil walks it. Widgets get
 * extra data and an icon from a matching theme widget, or else from presets. Shortcuts first get
 * preset resources, then a customized app icon with its label and component, if one maps to the
 * same app. Panels consume backgroundUris in order through the shared index, and any extra panels
 * reuse the last image. An empty list throws on the first Panel.
 */
package fenrevio.convert

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.quabevik.appwidget.BatteryAppWidgetProvider
import com.quabevik.appwidget.ClockAppWidgetProvider
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider
import kotlin.jvm.internal.Ref
import theme.ThemeComposer

class ThemeApplier(
    val materials: ThemeMaterials,
    val presetResources: PresetResources,
    val owner: ThemeComposer,
    val resources: Resources,
    val backgroundUris: List<Uri>,
    val index: Ref.IntRef
) : ModelTreeUtil.OnTraverseListener {

    override fun onTravel(context: ModelTreeUtil.TraverseContext, item: AbsItem?) {
        if (item is AppWidgetItem) {
            // A widget whose extra data equals this fixed marker counts as the battery widget,
            // whatever its provider class is.
            val checkExtraData = {
                val d: ByteArray = item.fakeData.extraDatas
                "widget-service:/7596" == String(d)
            }.invoke()
            val widget = if (checkExtraData) {
                "BATTERY"
            } else {
                when (item.providerName?.className) {
                    BatteryAppWidgetProvider::class.java.name -> "BATTERY"
                    ClockAppWidgetProvider::class.java.name -> "CLOCK"
                    SearchAppWidgetProvider::class.java.name -> "SEARCH"
                    else -> null
                }
            }.let {
                // An unknown provider gives a null key here, so the lookup falls through to the
                // presets.
                materials.appWidgets[it]
            }
            if (widget == null) {
                // load preset theme
                val appWidgetInfo = presetResources.findWidgetUrl(item) ?: return
                item.fakeData.extraDatas = appWidgetInfo.toByteArray()
                // If a URL is found but no thumbnail, the extra data has already been replaced
                // while the icon keeps its old value.
                val widgetImage = presetResources.findWidgetThumbnailId(item) ?: return
                item.fakeData.icon = BitmapFactory.decodeResource(resources, widgetImage.toInt())
                return
            }
            item.fakeData.extraDatas = widget.extraData()
            // The icon is loaded on the io scheduler, so onTravel returns before it is set, and
            // load errors are ignored.
            Maybe.fromCallable { widget.myIcon() }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { icon ->
                        item.fakeData.icon = icon
                    },
                    {
                    }
                )
        } else {
            if (item is ShortcutItem) {
                presetResources.applyTo(owner.iconManager, resources, item)
                // apply applicationData (packageName/className)
                val appItem = AppItemMapping.fromShortcutItem(item)
                if (appItem != null) {
                    val appIcons = materials.appIcons
                    val targets = ArrayList<AppIcon>()
                    for (elem in appIcons) {
                        if (elem.hasCustomized()) {
                            targets.add(elem)
                        }
                    }
                    // Only customized icons are considered, and the first one whose mapping id
                    // matches the shortcut's wins. With no match, the shortcut keeps just the
                    // preset resources.
                    val pairs = targets.map {
                        Pair(it, AppItemMapping.fromAppIcon(it))
                    }
                        .firstOrNull { appItem.id == it.second?.id }
                        ?: return
                    val target = pairs.first ?: return
                    item.fakeData = null
                    item.customIcon = target.myIcon()
                    item.setOriginalTitle(target.label)
                    val current = item.applicationData?.componentName?.flattenToShortString()
                    val after = target.componentName()?.flattenToShortString()
                    // The component strings are compared in flattened form, so an identical
                    // "pkg/.Main" keeps the existing ApplicationData object.
                    if (current != after) {
                        val newData = ApplicationData(target.componentName())
                        item.applicationData = newData
                    }
                }
            } else {
                if (item is Panel) {
                    val uri = backgroundUris[index.element]
                    val iconManager = owner.iconManager
                    val saveType = ImageUris.userType
                    val contentResolver = iconManager.context.contentResolver
                    var bg = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    val rotator = iconManager.analyticsReporter
                    // EXIFの向きに合わせて回転する
                    val stream = contentResolver.openInputStream(uri)
                    if (stream != null) {
                        stream.use {
                            // EXIF orientations 3, 6 and 8 rotate the bitmap by 180, 90 and 270
                            // degrees. A missing tag reads as 1, which means no rotation, as does
                            // a null stream.
                            when (ExifInterface(it).getAttributeInt("Orientation", 1)) {
                                3 -> bg = rotator.rotateBitmap(bg, 180.0f)
                                6 -> bg = rotator.rotateBitmap(bg, 90.0f)
                                8 -> bg = rotator.rotateBitmap(bg, 270.0f)
                            }
                        }
                    }
                    val panelImagePath = iconManager.saveBitmapAsImage(saveType, "image", bg, null)
                    item.setBackground(IconUtils.iconFromUri(panelImagePath))
                    if (index.element < backgroundUris.size - 1) {
                        index.element += 1
                    }
                }
            }
        }
    }
}
