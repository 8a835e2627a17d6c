package cookie;

import jp.co.weltalin.android.ult.UltConst;

/**
 * The ULT page type and section a screen logs its views and clicks under; the variant picks the
 * screen: 4 is the live-wallpaper setting screen (its gallery click is logged in this section),
 * 11 the update-notification popup.
 */
public final class PageSection {
    public final UltConst.PageType pageType;
    public final UltConst.Sec sec;

    public PageSection(int variant) {
        switch (variant) {
            case 4:
                pageType = UltConst.PageType.LIVE_WALLPAPER_SETTING;
                sec = UltConst.Sec.LOCK_KISEKAE;
                break;
            case 11:
                pageType = UltConst.PageType.UPDATE_NOTIFICATION;
                sec = UltConst.Sec.UPDATE_NOTIFICATION;
                break;
            default:
                throw new IllegalArgumentException("unknown page section " + variant);
        }
    }
}
