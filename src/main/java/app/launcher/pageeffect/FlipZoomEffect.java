/*
 * Flips a page about its vertical centre while shrinking it, only while progress is strictly
 * between -0.5 and 0.5. At 0 each transform returns true without touching the canvas; outside the
 * band it returns false. The preview, icon and child paths share one camera and matrix. Each
 * rotates by 180 degrees times progress about the centre, then scales down by up to 20 percent
 * about the same point. The effect reports that it clips to screen height, and resetChild makes
 * the child visible again.
 */
package app.launcher.pageeffect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;
import com.quabevik.aqua.launcher.view.PagedView.PreviewScrollEffect;

public class FlipZoomEffect implements PageEffect, PreviewScrollEffect {
    public Camera camera = new Camera();
    public Matrix matrix = new Matrix();
    
    public int screenHeight;
    public int [] location; 

    /**
     * The screen height is read once here and reused by every later icon and child transform.
     */
    public FlipZoomEffect() {
        screenHeight = LauncherApplication.getInstance2().getHeightPixels();
        location = new int[2];
    }

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float progress, View previewChild, PageTransform pt) {
    }

    @Override
    public void drawPreviewOverlay(Canvas canvas, float pageWidth, View previewChild, float scrollWidth) {
    }

    @Override
    public boolean drawPreviewClipped(Canvas canvas, float pageWidth, View previewChild, int width, int height, int fullWidth) {
        // At rest no rotation is applied and the canvas is left as it is.
        if (pageWidth == 0) {
            return true;
        }

        // The band is exclusive. At ±0.5 the rotation is already ±90 degrees, so the page is
        // edge-on and false is returned.
        if ((pageWidth > 0 && pageWidth < 0.5) || (pageWidth < 0 && pageWidth > -0.5)) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            
            // Camera depth is width/15 then halved, with integer division; for example, width 1080
            // gives 72, then 36.
            int swivel = width / 15;
            swivel /= 2;

            float degree = 180 * pageWidth;

            camera.save();
            camera.setLocation(0, 0, -swivel);
            camera.rotateY(degree);
            camera.getMatrix(matrix);

            // Places the pivot at the horizontal centre, pulled back by width × progress. For
            // example, width 1080 at 0.25 translates by 540 − 270 = 270.
            canvas.translate(halfWidth - width * pageWidth, halfHeight);
            canvas.concat(matrix);
            canvas.translate(-halfWidth, -halfHeight);

            // Shrinks linearly with progress, about the centre: 0.25 gives 0.9, approaching 0.8
            // near ±0.5.
            float scaleFactor = 1 - (Math.abs(pageWidth) * 0.4f);
            canvas.scale(scaleFactor, scaleFactor, halfWidth, halfHeight);

            camera.restore();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap, int pageIndex) {
        if (scrollProgress == 0) {
            return true;
        }

        if ((scrollProgress > 0 && scrollProgress < 0.5) || (scrollProgress < 0 && scrollProgress > -0.5)) {
            int halfWidth = screenWidthPixels / 2;
            // Icons pivot at the screen centre. They skip the −width × progress shift that the
            // preview and child paths apply.
            int halfHeight = screenHeight / 2;
            
            int swivel = screenWidthPixels / 15;
            swivel /= 2;

            float degree = 180 * scrollProgress;

            camera.save();
            camera.setLocation(0, 0, -swivel);
            camera.rotateY(degree);
            camera.getMatrix(matrix);

            canvas.translate(halfWidth, halfHeight);
            canvas.concat(matrix);
            canvas.translate(-halfWidth, -halfHeight);

            float scaleFactor = 1 - (Math.abs(scrollProgress) * 0.4f);
            canvas.scale(scaleFactor, scaleFactor, halfWidth, halfHeight);

            camera.restore();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void resetChild(View previewChild, PageTransform pt) {
        previewChild.setVisibility(View.VISIBLE);
    }

    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap) {
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float scrollProgress, View child, int screenWidthPixels,
            int workspacePageGap, PageTransform cachedTransform) {
        if (scrollProgress == 0) {
            return true;
        }

        if ((scrollProgress > 0 && scrollProgress < 0.5) || (scrollProgress < 0 && scrollProgress > -0.5)) {
            child.getLocationOnScreen(location);
            int halfWidth = screenWidthPixels / 2;
            // Expresses the screen's vertical midpoint relative to the child's on-screen top, so
            // the flip axis sits at mid-screen.
            int transY = (screenHeight / 2) - location[1];

            int swivel = screenWidthPixels / 15;
            swivel /= 2;
            float degree = 180 * scrollProgress;

            camera.save();
            camera.setLocation(0, 0, -swivel);
            camera.rotateY(degree);
            camera.getMatrix(matrix);

            // Horizontally, this uses the same centre-minus-scroll offset as the preview path.
            // Vertically, it uses the midpoint offset just computed.
            canvas.translate(halfWidth - screenWidthPixels * scrollProgress, transY);
            canvas.concat(matrix);
            canvas.translate(-halfWidth, -transY);

            float scaleFactor = 1 - (Math.abs(scrollProgress) * 0.4f);
            // Scaling about the same screen-mid pivot keeps the shrink centred on the flip axis.
            canvas.scale(scaleFactor, scaleFactor, halfWidth, transY);

            camera.restore();

        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return true;
    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }

}
