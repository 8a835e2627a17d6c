/*
 * Does the reverse of the app-link conversion. A placeholder shortcut whose component belongs to
 * the package of PromotionConstants.yjTopComponent becomes a web shortcut with a view intent on
 * the fixed promotion address, a bundled icon and a localized title. convert also drops the fake
 * data, and createNew builds the same web shortcut fresh.
 */
package com.quabevik.aqua.launcher.model.converter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.PromotionConstants;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public class YahooJPWebShortcutConverter implements ItemModelConverter {
    @Override
    public boolean willConvert(Context context, AbsItem model) {
        if(!(model instanceof ShortcutItem))
            return false;

        ShortcutItem shortcutItem = (ShortcutItem)model;
        if(!shortcutItem.isFake())
            return false;

        ComponentName componentName = shortcutItem.getComponentName();
        // Only package names are compared, so any activity inside that package qualifies.
        return componentName != null && PromotionConstants.yjTopComponent.getPackageName().equals(componentName.getPackageName());
    }

    @Override
    public AbsItem convert(Context context, AbsItem model) {
        if(model instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)model;
            // YahooAppShortcutConverter matches this address, so a converted item can later be
            // turned back into an app link.
            shortcutItem.setOriginalIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://m.weltalin.co.jp?fr=top_saloon_hb")));

            shortcutItem.setOriginalIcon(new Icon.ResourceIcon(context, R.drawable.yj_app_web_shortcut_icon));
            shortcutItem.setOriginalTitle(context.getString(R.string.yj_app_web_shortcut_label));

            shortcutItem.setFakeData(null);
        }

        // The input is returned as is, so a non-shortcut model passes through unchanged.
        return model;
    }

    @Override
    public AbsItem createNew(Context context) {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.setOriginalIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://m.weltalin.co.jp?fr=top_saloon_hb")));
        shortcutItem.setOriginalIcon(new Icon.ResourceIcon(context, R.drawable.yj_app_web_shortcut_icon));
        shortcutItem.setOriginalTitle(context.getString(R.string.yj_app_web_shortcut_label));
        return shortcutItem;
    }
}
