/*
 * Builds, parses and classifies icon URIs and copies or collects icons in the launcher's item
 * tree. The URI scheme picks the icon kind: myicon and image give MyIcon, animatedimage and
 * animatedmyicon give AnimatedIcon, res gives ResourceIcon and transparent gives TransparentIcon.
 * Crop settings travel as five query parameters written by buildCropUri and read back by
 * getCropRect, getCropDegree and hasCropParams. Tree walks use ModelTreeUtil.traverse, with
 * findMyIcon deciding which items contribute.
 */
package app.fenrevio.icons;

import android.graphics.Rect;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Icon.AnimatedIcon;
import com.quabevik.aqua.launcher.model.Icon.ApplicationIcon;
import com.quabevik.aqua.launcher.model.Icon.BitmapIcon;
import com.quabevik.aqua.launcher.model.Icon.MyIcon;
import com.quabevik.aqua.launcher.model.Icon.ResourceIcon;
import com.quabevik.aqua.launcher.model.Icon.TransparentIcon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.ErrorLogger;

public class IconUtils {

    /**
     * The package becomes the first path segment and the resource name the second, the order
     * iconFromUri reads back for the res scheme.
     */
    public static Uri buildResourceUri(String pkgname, String resId) {
        return new Uri.Builder().scheme("res").appendPath(pkgname).appendPath(resId).build();
    }

    public static Uri buildCropUri(Uri uri, int cropX, int cropY, int cropWidth, int cropHeight, float degree) {
        // clearQuery drops every old parameter first, so cropping an already cropped URI replaces
        // its crop values instead of adding a second set.
        return uri.buildUpon()
                .clearQuery()
                .appendQueryParameter("cropx", String.valueOf(cropX))
                .appendQueryParameter("cropy", String.valueOf(cropY))
                .appendQueryParameter("cropwidth", String.valueOf(cropWidth))
                .appendQueryParameter("cropheight", String.valueOf(cropHeight))
                .appendQueryParameter("cropdegree", String.valueOf(degree))
                .build();
    }

    /**
     * Returns a new icon of the same kind built from the old one's data; null gives null, and a
     * kind not listed throws IllegalArgumentException, which replaceIconsWithCopies swallows per
     * field.
     */
    public static Icon copyIcon(Icon icon) {
        if (icon == null)
            return null;
        
        if (icon instanceof MyIcon)
            return new MyIcon(((MyIcon) icon).getUri());
        else if (icon instanceof ResourceIcon) {
            ResourceIcon resourceIcon = (ResourceIcon) icon;
            return new ResourceIcon(resourceIcon.getPackageName(), resourceIcon.getResourceName());
        }
        else if (icon instanceof TransparentIcon) {
            return new TransparentIcon();
        }
        else if (icon instanceof ApplicationIcon) {
            return new ApplicationIcon(((ApplicationIcon) icon).getApplicationData());
        }
        else if (icon instanceof BitmapIcon) {
            return new BitmapIcon(((BitmapIcon) icon).getBitmap());
        }
        else if (icon instanceof AnimatedIcon) {
            return AnimatedIcon.copyFrom((AnimatedIcon) icon);
        }
        
        throw new IllegalArgumentException("unsupported icon");
    }
    
    /**
     * Maps a URI to an icon by scheme and returns null for any other scheme; a res URI must have
     * at least two path segments, package then resource.
     */
    public static Icon iconFromUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("myicon") || scheme.equals("image")) {
            return new MyIcon(uri);
        }
        else if (scheme.equals("animatedimage") || scheme.equals("animatedmyicon")) {
            return new AnimatedIcon(uri);
        }
        else if (scheme.equals("res")) {
            List<String> pathSegments = uri.getPathSegments();
            String pkg = pathSegments.get(0);
            String res = pathSegments.get(1);
            return new ResourceIcon(pkg, res);
        }
        else if (scheme.equals("transparent")) {
            return new TransparentIcon();
        }
        
        return null;
    }

    /**
     * Returns the MyIcon a matching item shows: a shortcut's custom icon, a folder's background or
     * a panel's background; any other icon kind or item gives null.
     */
    public static MyIcon findMyIcon(final AbsItem item, final String key) {
        // a null key matches every kind of item
        final boolean isKeyA = key == null || key.equals(ImageUris.presetType);
        final boolean isKeyB = key == null || key.equals(ImageUris.userType);

        MyIcon myIcon = null;
        if (item instanceof ShortcutItem && isKeyA) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            if (shortcutItem.hasCustomIcon()) {
                Icon customIcon = shortcutItem.getCustomIcon();
                if (customIcon instanceof MyIcon)
                    myIcon = (MyIcon) customIcon;
            }
        } else if (item instanceof Folder && isKeyA) {
            Icon bgIcon = ((Folder) item).getBgIcon();
            if (bgIcon instanceof MyIcon)
                myIcon = (MyIcon) bgIcon;
        } else if (item instanceof Panel && isKeyB) {
            Icon bgIcon = ((Panel) item).getBackground();
            if (bgIcon instanceof MyIcon)
                myIcon = (MyIcon) bgIcon;
        }
        return myIcon;
    }

    /**
     * Looks up the stored ImageData for a MyIcon's URI and returns an AnimatedIcon for its
     * animated URI; a non-MyIcon, no stored record or no animated URI gives null.
     */
    public static AnimatedIcon toAnimatedIcon(Icon icon) {
        if (icon instanceof MyIcon) {
            MyIcon myIcon = (MyIcon) icon;
            ImageData data = LauncherApplication.getInstance2().getImageDataDao().findByUri(myIcon.getUri().toString());
            if (data != null) {
                if (data.getAnimatedUri() != null) {
                    return new AnimatedIcon(Uri.parse(data.getAnimatedUri()));
                }
            }
        }
        return null;
    }

    public static Icon defaultFolderBgIcon() {
        return new ResourceIcon(LauncherApplication.getInstance2(), R.drawable.ic_folder_bg);
    }

    public static Icon defaultFolderTempIcon() {
        return new ResourceIcon(LauncherApplication.getInstance2(), R.drawable.folder_temp_icon);
    }

    public static float getCropDegree(Uri uri) {
        // A missing or unparsable cropdegree parameter leaves the result at 0; parsing a missing
        // parameter throws and is caught as well.
        float out = 0;
        try {
            out = Float.parseFloat(uri.getQueryParameter("cropdegree"));
        } catch (Exception e) {
        }
        return out;
    }
    
    /**
     * Example: cropx=10, cropy=20, cropwidth=100, cropheight=50 gives left 10, top 20, right 110,
     * bottom 70; any missing or non-integer parameter gives null.
     */
    public static Rect getCropRect(Uri uri) {
        try {
            Rect out = new Rect();
            out.left    = Integer.parseInt(uri.getQueryParameter("cropx"));
            out.top     = Integer.parseInt(uri.getQueryParameter("cropy"));
            out.right   = out.left + Integer.parseInt(uri.getQueryParameter("cropwidth"));
            out.bottom  = out.top  + Integer.parseInt(uri.getQueryParameter("cropheight"));
            return out;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Throws if the URI has no path segments.
     */
    public static String getFirstSegment(Uri uri) {
        return uri.getPathSegments().get(0);
    }
    
    public static String getFirstSegmentOf(String myiconUri) {
        return getFirstSegment(Uri.parse(myiconUri));
    }

    /**
     * Only iconstyle and iconstyle-titleimg URIs name a style, in their first path segment; other
     * schemes give null.
     */
    public static String getIconStyleName(String iconUri) {
        Uri uri = Uri.parse(iconUri);
        String scheme = uri.getScheme();
        if (scheme.equals("iconstyle") || scheme.equals("iconstyle-titleimg"))
            return uri.getPathSegments().get(0);
        
        return null;
    }

    /**
     * Walks the tree from the given item and records, as a string, each MyIcon URI findMyIcon
     * accepts for the key; duplicates stay, one entry per matching item.
     */
    public static List<UsedIcon> collectUsedIcons(AbsItem untree, String key) {
        List<UsedIcon> out = new ArrayList<UsedIcon>();
        ModelTreeUtil.traverse(untree, (context, child) -> {
            MyIcon myIcon = findMyIcon(child, key);
            if (myIcon != null) {
                out.add(new UsedIcon(myIcon.getUri().toString()));
            }
        });
        return out;
    }

    public static Set<Uri> collectIconUris(AbsItem item) {
        // A null filter accepts shortcuts, folders and panels alike.
        return collectIconUrisByName(item, null);
    }
    
    public static Set<Uri> collectIconUrisByName(AbsItem item, final String filterName) {
        // The HashSet keeps one entry per distinct URI, unlike the list from collectUsedIcons.
        final Set<Uri> out = new HashSet<Uri>();
        ModelTreeUtil.traverse(item, (context, child) -> {
            MyIcon myIcon = findMyIcon(child, filterName);
            if (myIcon != null) {
                out.add(myIcon.getUri());
            }
        });
        return out;
    }
    
    public static boolean hasCropParams(Uri uri) {
        try {
            // Each parameter owns its own bit, so found equals MASK only when all five names
            // occur; their values are not checked here.
            final int CROPX      = 0x000001;
            final int CROPY      = 0x000010;
            final int CROPWIDTH  = 0x000100;
            final int CROPHEIGHT = 0x001000;
            final int CROPDEGREE = 0x010000;
            
            final int MASK = (CROPX | CROPY | CROPWIDTH | CROPHEIGHT | CROPDEGREE);
            
            int found = 0;
            Set<String> params = uri.getQueryParameterNames();
            if (params != null) for (String param : params) {
                switch (param) {
                case "cropx": found |= CROPX; break;
                case "cropy": found |= CROPY; break;
                case "cropwidth": found |= CROPWIDTH; break;
                case "cropheight": found |= CROPHEIGHT; break;
                case "cropdegree": found |= CROPDEGREE; break;
                }
            }
            // Example: a URI lacking cropdegree gives found 0x001111, not MASK 0x011111, so the
            // result is false.
            return (found == MASK);
            
        } catch (UnsupportedOperationException ex) {
            // thrown when the uri is not hierarchical.
            ErrorLogger.report(ex);
        }
        
        return false;
    }
    
    /**
     * A shortcut counts as customized when it has a custom icon, a folder when its background is
     * anything but a ResourceIcon, null included; every other item is not.
     */
    public static boolean isCustomized(AbsItem item) {
        if (item instanceof ShortcutItem) {
            return ((ShortcutItem) item).hasCustomIcon();
        }
        else if (item instanceof Folder) {
            Icon bgIcon = ((Folder) item).getBgIcon();
            if (!(bgIcon instanceof ResourceIcon)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * True only for the two animated schemes; a URI without a scheme ends in NullPointerException,
     * caught and reported as false.
     */
    public static boolean isAnimatedImageUri(String uri) {
        try {
            Uri parsed = Uri.parse(uri);
            if (parsed.getScheme().equals("animatedimage") || parsed.getScheme().equals("animatedmyicon"))
                return true;
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
    
    public static boolean isMyIconUri(Uri uri) {
        return (uri.getScheme().equals("myicon") || uri.getScheme().equals("animatedmyicon"));
    }
    
    /**
     * A URI without a scheme throws NullPointerException inside isMyIconUri, which becomes false
     * here.
     */
    public static boolean isMyIconUriString(String uri) {
        try {
            return isMyIconUri(Uri.parse(uri));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * transparent counts as an image URI along with image and animatedimage; a URI with no scheme
     * throws, which the String variant turns into false.
     */
    public static boolean isImageUri(Uri uri) {
        return (uri.getScheme().equals("image") || uri.getScheme().equals("animatedimage") || uri.getScheme().equals("transparent"));
    }
    
    public static boolean isImageUriString(String uri) {
        try {
            return isImageUri(Uri.parse(uri));
        } catch (NullPointerException e) {
            return false;
        }
    }
    
    /**
     * Replaces each icon field of a shortcut or folder with the result of copyIcon; a field whose
     * kind copyIcon rejects keeps its old icon because the throw skips the setter, and a null
     * field stays null. Other items are left as they are.
     */
    public static void replaceIconsWithCopies(AbsItem untree) {
        if (untree instanceof ShortcutItem) {
            ShortcutItem applied = (ShortcutItem) untree;
            try {
                applied.setOriginalIcon(IconUtils.copyIcon(applied.getOriginalIcon()));
            } catch (IllegalArgumentException ex) {}
            
            try {
                applied.setCustomIcon(IconUtils.copyIcon(applied.getCustomIcon()));
            } catch (IllegalArgumentException ex) {}
            
            try {
                applied.setCustomAnimatedIcon(IconUtils.copyIcon(applied.getCustomAnimatedIcon()));
            } catch (IllegalArgumentException ex) {}
        }
            
        else if (untree instanceof Folder) {
            Folder applied = (Folder) untree;
            try {
                applied.setBgIcon(IconUtils.copyIcon(applied.getBgIcon()));
            } catch (IllegalArgumentException ex) {}
            
            try {
                applied.setBgAnimatedIcon(IconUtils.copyIcon(applied.getBgAnimatedIcon()));
            } catch (IllegalArgumentException ex) {}
        }
    }
    
}
