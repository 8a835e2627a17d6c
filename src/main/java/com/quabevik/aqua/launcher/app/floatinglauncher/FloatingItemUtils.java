/*
 * Builds the circular icon drawables shown for floating-launcher items, and keeps the memory
 * shortcut's icon, badge, status text and colours in step with a memory level from 1 to 4. Two
 * static maps link a bare drawable entry name (the part after the "/" in a resource name) to a
 * pair of colour resource ids, which are resolved and passed as the two background colours of a
 * CircleBackgroundDrawable. getIconDrawable picks the icon and colour pair by the item's type
 * string. setMemoryIconDrawable uses the level helpers to swap the icon and then stores it through
 * the item DAO. isDeletableItem uses the same maps to decide which shortcuts stay fixed.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.RotatingChildView;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.InsetBitmapDrawable;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

import java.util.HashMap;
import java.util.Map;

public class FloatingItemUtils {

    /**
     * Keys are bare entry names without package or type prefix. Each value holds two colour
     * resource ids, used in that order as the two colours of the circle background.
     */
    private static Map<String, int[]> predefinedResourceNames = new HashMap<String, int[]>();
    static {
        predefinedResourceNames.put("floating_icon_search", new int[] { R.color.blue_4eaaf2, R.color.blue_418cc7 });
        predefinedResourceNames.put("floating_icon_setting", new int[] { R.color.gray_a7acab, R.color.gray_8e8e8e });
        predefinedResourceNames.put("floating_icon_theme", new int[] { R.color.yellow_f0c157, R.color.yellow_d6a14c });
        predefinedResourceNames.put("floating_icon_help", new int[] { R.color.white_fafafa, R.color.white_cfcfcf });
    }
    
    /**
     * Fine, fair and good share one white/gray pair, and only poor uses red. A key being present
     * is what marks a shortcut as the memory icon, both here and in isDeletableItem.
     */
    private static Map<String, int[]> memoryIconNames = new HashMap<String, int[]>();
    static {
        memoryIconNames.put("floating_icon_memory_fine", new int[] { R.color.white_fafafa, R.color.gray_d7d8da });
        memoryIconNames.put("floating_icon_memory_fair", new int[] { R.color.white_fafafa, R.color.gray_d7d8da });
        memoryIconNames.put("floating_icon_memory_good", new int[] { R.color.white_fafafa, R.color.gray_d7d8da });
        memoryIconNames.put("floating_icon_memory_poor", new int[] { R.color.red_e87474, R.color.red_bd6060 });
    }
    

    /**
     * Does nothing unless the view's tag is a FloatingChildItem wrapping a ShortcutItem whose
     * original icon is a ResourceIcon named after one of the four memory icons. For a level
     * outside 1..4, levelToBackgroundColorArray returns null, so nothing is changed or saved.
     */
    public static void setMemoryIconDrawable(Context context, RotatingChildView rotatingChildItemView, TextView memoryStatusText, int level) {
        
        Object tag = rotatingChildItemView.getTag();
        ShortcutItem item = null;
        if (tag instanceof FloatingChildItem) {
            FloatingChildItem floatingChildItem = (FloatingChildItem) tag;
            AbsItem absItem = floatingChildItem.getAbsItem();
            if (absItem instanceof ShortcutItem) {
                item = (ShortcutItem) absItem;
            }
        }
        
        if (item != null) {
            Icon originalIcon = item.getOriginalIcon();
            if (originalIcon instanceof Icon.ResourceIcon) {
                String key = ((Icon.ResourceIcon) originalIcon).getResourceName();
                // A name like "pkg:drawable/floating_icon_memory_poor" becomes
                // "floating_icon_memory_poor". With no "/", indexOf gives -1, so substring(0)
                // keeps the whole name.
                key = key.substring(key.indexOf("/") + 1, key.length());
                // The lookup only checks that this is a memory icon. The colours actually applied
                // come from the level, not from this key.
                int[] rgb = memoryIconNames.get(key);
                if (rgb != null) {
                    
                    Icon.ResourceIcon resourceIcon = levelToResourceIcon(context, level);
                    if (resourceIcon != null) {
                        originalIcon = resourceIcon;
                    }
                    
                    int colorResIds[] = levelToBackgroundColorArray(context, level);
                    if (colorResIds != null) {
                        // Sized for exactly two colours. The loop writes colorResIds.length
                        // entries, and every array shown in the maps has two.
                        int[] realColor = new int[2];
                        for (int i = 0; i < colorResIds.length; i++) {
                            realColor[i] = context.getResources().getColor(colorResIds[i]);
                        }
                        
                        rotatingChildItemView.invalidate();
                        memoryStatusText.setTextColor(levelToTextColor(context, level));
                        memoryStatusText.setText(levelToText(level));
                        // For levels 1 and 2 there is no badge, so null is passed to the view.
                        Drawable badgeIcon = levelToBadgeDrawable(context, level);
                        rotatingChildItemView.setMemoryBadgeDrawable(badgeIcon);
                        
                        rotatingChildItemView.setImageDrawable(new CircleBackgroundDrawable(context, originalIcon.getDrawable(), realColor));
                        // All four level icons are keys in memoryIconNames, so the swapped icon
                        // still passes the key check on the next call. Only the "originalIcon"
                        // field is then persisted.
                        item.setOriginalIcon(originalIcon);
                        
                        LauncherApplication.getInstance().getItemDao().save(item, "originalIcon");
                    }
                }
            }
        }
    }

    /**
     * 1 maps to fine, 2 to good, 3 to fair and 4 to poor. Any other level gives null, and callers
     * keep the current icon.
     */
    public static Icon.ResourceIcon levelToResourceIcon(Context context, final int level) {
        Icon.ResourceIcon icon = null;
        if (level == 2) {
            icon = new Icon.ResourceIcon(context, R.drawable.floating_icon_memory_good);
        } else if (level == 1) {
            icon = new Icon.ResourceIcon(context, R.drawable.floating_icon_memory_fine);
        } else if (level == 3) {
            icon = new Icon.ResourceIcon(context, R.drawable.floating_icon_memory_fair);
        } else if (level == 4) {
            icon = new Icon.ResourceIcon(context, R.drawable.floating_icon_memory_poor);
        }
        return icon;
    }

    /**
     * Same level mapping as levelToResourceIcon. The returned array is the instance stored in the
     * map, so writing into it would change the colours for every later lookup.
     */
    public static int[] levelToBackgroundColorArray(Context context, final int level) {
        int[] colorResIds = null;
        if (level == 2) {
            colorResIds = memoryIconNames.get("floating_icon_memory_good");
        } else if (level == 1) {
            colorResIds = memoryIconNames.get("floating_icon_memory_fine");
        } else if (level == 3) {
            colorResIds = memoryIconNames.get("floating_icon_memory_fair");
        } else if (level == 4) {
            colorResIds = memoryIconNames.get("floating_icon_memory_poor");
        }
        return colorResIds;
    }
    
    /**
     * Only fair (3) and poor (4) get a badge. Every other level returns null.
     */
    public static Drawable levelToBadgeDrawable(Context context, final int level) {
        Drawable sign = null;
        if (level == 3) {
            sign = context.getResources().getDrawable(R.drawable.memory_optimizer_icon_fair);
        } else if (level == 4) { 
            sign = context.getResources().getDrawable(R.drawable.memory_optimizer_icon_poor);
        }
        return sign;
    }

    /**
     * Any level outside 1..4 keeps the initial white. Fair and poor share the same red.
     */
    public static int levelToTextColor(Context context, final int level) {
        Resources resources = context.getResources();
        int textColor = resources.getColor(R.color.white);
        switch (level) {
            case 1:
                textColor = resources.getColor(R.color.white);
                break;
            case 2:
                textColor = resources.getColor(R.color.blue_8ac6ed);
                break;
            case 3:
                textColor = resources.getColor(R.color.red_e87474);
                break;
            case 4:
                textColor = resources.getColor(R.color.red_e87474);
                break;
        }
        return textColor;
    }

    /**
     * Returns a string resource id, not text, for use with TextView.setText(int). Levels outside
     * 1..4 give the "none" status string.
     */
    public final static int levelToText(final int level) {
        int textResourceId = R.string.floating_memory_status_none;
        switch (level) {
            case 1:
                textResourceId = R.string.floating_memory_status_fine;
                break;
            case 2:
                textResourceId = R.string.floating_memory_status_good;
                break;
            case 3:
                textResourceId = R.string.floating_memory_status_fair;
                break;
            case 4:
                textResourceId = R.string.floating_memory_status_poor;
                break;
        }
        return textResourceId;
    }
    
    /**
     * Dispatches on the FloatingChildItem type string and casts the wrapped item to the class each
     * type implies. An unknown type returns null.
     */
    public static Drawable getIconDrawable(Context context, FloatingChildItem item) {
        
        AbsItem absItem = item.getAbsItem();
        String type = item.getType();
        
        Drawable iconDrawable = null;
        
        // A ResourceIcon looks up its colours by bare name, first in the predefined map and then
        // in the memory map. Application and bitmap icons have no key and fall through to the
        // default white pair. Any other Icon kind leaves iconDrawable null but is still wrapped in
        // a circle.
        if ("type_floating_item".equals(type)) {
            // default and system icon
            if (absItem instanceof ShortcutItem == false) {
                return null;
            } else {
                ShortcutItem shortcutItem = (ShortcutItem) absItem;
                
                int[] colorResIds = null;
                Icon icon = shortcutItem.getOriginalIcon();
                if (icon instanceof Icon.ResourceIcon) {
                    String key = ((Icon.ResourceIcon) icon).getResourceName();
                    key = key.substring(key.indexOf("/") + 1, key.length());
                    
                    // The two maps share no keys, so the lookup order only matters if an
                    // overlapping key is ever added.
                    colorResIds = predefinedResourceNames.get(key);
                    if (colorResIds == null) {
                        colorResIds = memoryIconNames.get(key);
                    }
                    
                    iconDrawable = icon.getDrawable();
                } else if (icon instanceof Icon.ApplicationIcon) {
                    iconDrawable = ((Icon.ApplicationIcon) icon).getApplicationData().getIcon();
                } else if (icon instanceof Icon.BitmapIcon) {
                    iconDrawable = icon.getDrawable();
                }
                
                if (colorResIds == null) {
                    // from default color map
                    colorResIds = new int[] { R.color.white_fafafa, R.color.white_cfcfcf };
                }
                
                int[] realColor = new int[2];
                for (int i = 0; i < colorResIds.length; i++) {
                    realColor[i] = context.getResources().getColor(colorResIds[i]);
                }
                
                return new CircleBackgroundDrawable(context, iconDrawable, realColor);
            }
        } else if ("type_cpi_app_icon".equals(type)) {
            
            // This cast throws ClassCastException if the item under this type is not a
            // ShortcutItem. The same holds for the folder and web shortcut casts below.
            ShortcutItem app = (ShortcutItem) absItem;
            int[] colorResIds = new int[] { R.color.white_fafafa, R.color.white_cfcfcf };
            int[] realColor = new int[2];
            for (int i = 0; i < colorResIds.length; i++) {
                realColor[i] = context.getResources().getColor(colorResIds[i]);
            }
            
            // A fake item has no installed application data. Its icon is inset using the preview
            // size and offset, wrapped in the circle, and then wrapped again as a download-type
            // fake app icon.
            if (app.isFake()) {
                FakeItemData fakeData = app.getFakeData();
                InsetBitmapDrawable fakeIcon = new InsetBitmapDrawable(fakeData.getIcon(), fakeData.getPreviewWidth(),
                        fakeData.getPreviewHeight(), fakeData.getPreviewOffsetX(), fakeData.getPreviewOffsetY());
                CircleBackgroundDrawable backgroundDrawable = new CircleBackgroundDrawable(context, fakeIcon, realColor);

                return new FakeAppIconDrawable(context, backgroundDrawable, FakeAppIconDrawable.FakeType.DownloadApp);
            } else {
                Drawable icon = app.getApplicationData().getIcon();
                return new CircleBackgroundDrawable(context, icon, realColor);
            }
        } else if ("type_cpi_folder".equals(type)) {
            // Folders supply their own background drawable and get no circle wrapper.
            Folder cpiFolder = (Folder) absItem;
            return cpiFolder.getBgIconDrawable();
        } else if ("type_web_shortcut".equals(type)) {
            ShortcutItem shortcutItem = (ShortcutItem) absItem;
            Icon icon = shortcutItem.getOriginalIcon();
            
            ScaledBitmapDrawable webIconDrawable;
            
            // Any icon that is missing or not a ScaledBitmapDrawable falls back to the bundled
            // default web icon.
            if (icon != null && icon.getDrawable() instanceof ScaledBitmapDrawable) {
                webIconDrawable = (ScaledBitmapDrawable) icon.getDrawable();
            } else {
                // This cast requires ic_web_default to resolve to a BitmapDrawable. The default
                // bitmap is loaded fresh on each call.
                webIconDrawable = new ScaledBitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_web_default)).getBitmap());
            }
            
            // Uses the same white pair as the default colours in the other branches, resolved
            // inline.
            return new CircleBackgroundDrawable(context, webIconDrawable, new int[] { context.getResources().getColor(R.color.white_fafafa), context.getResources().getColor(R.color.white_cfcfcf) });
        }
        
        return null;
    }

    /**
     * The folder, web shortcut and app icon types are never deletable. Items of any other type are
     * deletable unless they are shortcuts with a ResourceIcon whose bare name is a key in either
     * map. For example, "floating_icon_setting" returns false, while "floating_icon_help" and any
     * application or bitmap icon return true.
     */
    public static boolean isDeletableItem(FloatingChildItem floatingChildItem) {
        AbsItem absItem = floatingChildItem.getAbsItem();
        String type = floatingChildItem.getType();
        
        if ("type_cpi_folder".equals(type) || "type_web_shortcut".equals(type) || "type_cpi_app_icon".equals(type)) {
            return false;
        }
        
        if (absItem instanceof ShortcutItem) {
            Icon icon = ((ShortcutItem) absItem).getOriginalIcon();
            if (icon instanceof Icon.ResourceIcon) {
                String key = ((Icon.ResourceIcon) icon).getResourceName();
                key = key.substring(key.indexOf("/") + 1, key.length());
                // predefined and memory icons are fixed, except the help icon
                if (!"floating_icon_help".equals(key)
                        && (predefinedResourceNames.get(key) != null || memoryIconNames.get(key) != null)) {
                    return false;
                }
            }
        }
        return true;
    }
    
}
