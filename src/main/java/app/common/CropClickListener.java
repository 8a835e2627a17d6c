/*
 * Click handler for the crop screen whose action code picks the behaviour: 0 closes the screen,
 * and any other code turns the image.
 */
package app.common;

import android.view.View;

import com.quabevik.aqua.launcher.app.crop.CropActivity;

public final class CropClickListener implements View.OnClickListener {

    public final int action;
    public final CropActivity activity;

    public CropClickListener(CropActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch(action) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                // rotate the image by a quarter turn
                float degree = activity.cropView.getImageRotateDegree() + 90.0F;
                activity.cropView.setImageRotateDegree(degree);
                break;
            }
        }
    }
}
