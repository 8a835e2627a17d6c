package observer

import androidx.lifecycle.Observer
import event.CardSelectedEvent
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity
import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.kisekae.appwidget.service.AppWidgetBinderService
import jp.co.weltalin.android.kisekae.appwidget.service.AppWidgetPlacementService

/**
 * Acts on the widget picked in the list. As a chooser (started for an existing widget with its
 * "appWidgetId") the picked design is bound to that widget; otherwise the widget is placed on the
 * home screen. The activity closes either way.
 */
class ChooserObserver(private val isChooser: Boolean, private val activity: AllWidgetActivity) :
    Observer<CardSelectedEvent> {

    override fun onChanged(event: CardSelectedEvent?) {
        val item = event?.item as? AppWidgetInCard ?: return
        if (isChooser) {
            AppWidgetBinderService(activity).bindWidget(item, activity.intent.getIntExtra("appWidgetId", 0))
        } else {
            AppWidgetPlacementService().addToHome(item, event.drawable, activity)
        }
        activity.finish()
    }
}
