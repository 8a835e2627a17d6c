// Stand-in for a vendor framework base class (android.content.buzz is no AOSP or Maven API): an app
// widget provider that also serves config-data broadcasts through BuzzConfigDataHelper.
package android.content.buzz;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public abstract class AbsBuzzConfigDataProvider extends AppWidgetProvider implements BuzzConfigDataHelper.ConfigDataListener {
    private final BuzzConfigDataHelper helper = new BuzzConfigDataHelper();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BuzzConfigDataHelper.isProcessableIntent(intent)) {
            helper.setListener(this);
            helper.processIntent(context, this, intent);
        } else {
            super.onReceive(context, intent);
        }
    }
}
