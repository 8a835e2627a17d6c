/*
 * Converts a placeholder shortcut whose FakeItemData marks the system browser kind into the
 * browser component held in the class constant. When the application data cache knows that
 * component, the item gets its ApplicationData and loses its placeholder data. Otherwise it gets
 * new FakeItemData pointing at the component, with a bundled icon unless a custom icon is already
 * set. Either way, an event is logged that records the source package name and which branch ran.
 */
package com.quabevik.aqua.launcher.model.converter;

import app.cache.FakeAppUtil;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.ads.CfHelpers;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import jp.co.weltalin.android.ult.UltConst;

public class YahooJPBrowserAppConverter implements ItemModelConverter {
    /**
     * This component is the target of both branches and of createNew. Cache lookups here pass 0 as
     * the second argument, unlike the 1 used by the other converters.
     */
    private static final ComponentName YahooJPBrowserName = new ComponentName("jp.co.weltalin.android.ybrowser", 
            "jp.co.weltalin.android.ybrowser.YBrowserBrowserActivity");
    
    /**
     * These are the keys and values of the map sent with the tracking event. The toFake key gets
     * ok when the installed component was found and no when a placeholder was built.
     */
    private static final String INTENT_TO_FAKE = "toFake";
    private static final String INTENT_FROM_COMP_NAME = "fromPackageName";
    private static final String OK = "ok";
    private static final String NO = "no";
    
    @Override
    public boolean willConvert(Context context, AbsItem model) {
        if(!(model instanceof ShortcutItem))
            return false;

        ShortcutItem item = (ShortcutItem)model;
        FakeItemData fakeData = item.getFakeData();
        return fakeData != null && FakeItemData.SystemAppKind.BROWSER.equals(fakeData.getSystemAppKind());
    }

    @Override
    public AbsItem convert(Context context, AbsItem model) {
        ShortcutItem shortcutItem = (ShortcutItem)model;
        
        HashMap<String, String> intentData = new HashMap<String, String>();
        // The package name is taken first, while the item still carries its original fake data,
        // because both branches below replace or clear that data.
        intentData.put(INTENT_FROM_COMP_NAME, FakeAppUtil.getFakePackageName(shortcutItem));

        if (LauncherApplication.getInstance2().getApplicationDataCache().get(
                YahooJPBrowserName, 0) != null) {

            shortcutItem.setApplicationData(LauncherApplication.getInstance2()
                    .getApplicationDataCache().get(YahooJPBrowserName, 0));
            shortcutItem.setFakeData(null);
            intentData.put(INTENT_TO_FAKE, OK);

        } else {

            FakeItemData fakeItemData = new FakeItemData();
            fakeItemData.setAppComponentName(YahooJPBrowserName);
            // A custom icon the user chose is kept, so the bundled logo is attached only when
            // there is none.
            if (!shortcutItem.hasCustomIcon()) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_applogo_ybrowser);
                Bitmap iconBitmap = CfHelpers.drawableToBitmap(drawable);
                fakeItemData.setIcon(iconBitmap);
            }
            shortcutItem.setFakeData(fakeItemData);
            shortcutItem.setOriginalIntent(null);
            intentData.put(INTENT_TO_FAKE, NO);
        }
        
        UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN,
                UltConst.EventName.CONVERT_FROM_SYSTEM_BROWSER_TO_Y_BROWSER,
                intentData);
        
        return shortcutItem;
    }

    @Override
    public AbsItem createNew(Context context) {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.setApplicationData(LauncherApplication.getInstance2()
                .getApplicationDataCache().get(YahooJPBrowserName, 0));

        return shortcutItem;
    }

}
