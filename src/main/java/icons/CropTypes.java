package icons;

import app.fenrevio.icons.ImageUris;

/**
 * Values of CropInfo.type that make the crop screen read the source through the icon loader
 * (besides "local_icon_crop_type"): an icon of the user's images, and a my-icon.
 */
public final class CropTypes {
    public static final String ICON_CROP_TYPE = ImageUris.userType;
    public static final String MY_ICON_CROP_TYPE = "my_icon_crop_type";

    private CropTypes() {
    }
}
