package pickerlog;

import jp.co.weltalin.android.ult.UltConst;

/**
 * The page type and section the wallpaper image picker logs its views and clicks under.
 */
public final class PickerLogHelper {
    public static final UltConst.PageType pageType = UltConst.PageType.WALLPAPER_PICKER;
    public static final UltConst.Sec sec = UltConst.Sec.WALLPAPER_IMAGE_PICKER;

    public UltConst.PageType getPageType() {
        return pageType;
    }

    public UltConst.Sec getSec() {
        return sec;
    }
}
