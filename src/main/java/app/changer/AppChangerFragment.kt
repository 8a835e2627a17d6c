/*
 * Shows the device's apps in a four-column grid for the app whose id arrives in the "app_id"
 * argument. onCreateView reads that id and inflates the layout. onViewCreated logs the page view,
 * builds a DeviceAppAdapter with the id and tracker, turns each ApplicationItem into a DeviceApp,
 * appends them to the adapter's list and then notifies it.
 */
package app.changer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ult.tracking.AppChangerTracking
import app.quasalio.UltTracker

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ApplicationItem

class AppChangerFragment : Fragment() {
    var appId = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing key gives -1, but with no arguments at all no view is returned, so
        // onViewCreated does not run.
        appId = arguments?.getInt("app_id", -1) ?: return null
        return inflater.inflate(R.layout.fragment_app_changer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tracker = AppChangerTracking
        val context = view.getContext()
        val pageType = AppChangerTracking.pageType
        // Clears the sender for this page type before the view is logged for it.
        UltTracker.clearSender(pageType)
        UltTracker.logViewForType(context, pageType)
        val deviceApps = view.findViewById<RecyclerView>(R.id.device_apps)
        val adapter = DeviceAppAdapter(appId, tracker)
        deviceApps.setAdapter(adapter)
        // Four columns, so an app at index 9 sits in row 2, column 1 (both counted from 0).
        deviceApps.setLayoutManager(GridLayoutManager(view.context, 4))
        // Either null level below leaves the adapter's list empty, and the grid shows nothing.
        val allApps =
            LauncherApplication.HomeSettingsHelper.requireInstance().getAllApps()
        if (allApps != null) {
            val allApplicationItems = allApps.allApplicationItems
            if (allApplicationItems != null) {
                val applications =
                    (allApplicationItems.map { item: ApplicationItem ->
                        val packageName = item.applicationData.componentName.packageName
                        val title = item.appTitle
                        val icon = item.applicationIcon
                        val intent = item.intent
                        val component = item.componentName
                        DeviceApp(packageName, title, icon, intent, component)
                    })

                // The adapter is new for this view, so these are appended to an empty list.
                for (app in applications) {
                    adapter.apps.add(app)
                }
            }
        }
        // Needed because the list changed after setAdapter. It runs even when nothing was added.
        adapter.notifyDataSetChanged()
    }
}
