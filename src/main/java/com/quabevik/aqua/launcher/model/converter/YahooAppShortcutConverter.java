/*
 * Recognises a view shortcut that points at the fixed promotion web address and turns it into a
 * link to the app component in PromotionConstants.yjTopComponent. It clears the intent so the item
 * launches through that ApplicationData. createNew builds the same item from scratch.
 */
package com.quabevik.aqua.launcher.model.converter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.PromotionConstants;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public class YahooAppShortcutConverter implements ItemModelConverter {

    @Override
    public boolean willConvert(Context context, AbsItem model) {
        if(!(model instanceof ShortcutItem))
            return false;

        Intent originalIntent = ((ShortcutItem)model).getOriginalIntent();
        if(originalIntent == null)
            return false;
        
        if(!Intent.ACTION_VIEW.equals(originalIntent.getAction()))
            return false;
        
        Uri data = originalIntent.getData();
        if(data == null)
            return false;
        
        // The check uses contains rather than equals, so a URI with extra text around the address
        // still matches. YahooJPWebShortcutConverter creates shortcuts with this same address.
        return data.toString().contains("https://m.weltalin.co.jp?fr=top_saloon_hb");
    }

    @Override
    public AbsItem convert(Context context, AbsItem model) {
        if(model instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem)model;
            shortcutItem.setApplicationData(LauncherApplication.getInstance2().getApplicationDataCache().get(PromotionConstants.yjTopComponent, 1));
            shortcutItem.setOriginalIntent(null);
            return shortcutItem;
        }
        // Non-shortcut models give null rather than the input.
        return null;
    }

    @Override
    public AbsItem createNew(Context context) {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.setApplicationData(LauncherApplication.getInstance2().getApplicationDataCache().get(PromotionConstants.yjTopComponent, 1));
        shortcutItem.setOriginalIntent(null);
        return shortcutItem;
    }
}
