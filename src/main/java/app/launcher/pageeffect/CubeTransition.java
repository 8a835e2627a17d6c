/*
 * Draws pages as faces of a rotating cube. Each page turns about the vertical axis by up to 90
 * degrees in proportion to its scroll offset. The hinge is the left edge for positive offsets and
 * the right edge for negative ones. Page drawing, preview drawing and icon drawing repeat the same
 * camera steps with different vertical pivots. The shared camera and matrix are saved and restored
 * around every use, so rotations never pile up between calls. An offset of exactly 0 leaves the
 * canvas untouched.
 */
package app.launcher.pageeffect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView;

public class CubeTransition implements PageEffect, PagedView.PreviewScrollEffect {
    public Camera camera = new Camera();
    public Matrix matrix = new Matrix();
    /**
     * Read once at construction; every later vertical pivot is based on this fixed height.
     */
    public int screenHeight = LauncherApplication.getInstance2().getHeightPixels();

    @Override
    public void resetChild(View child, PagedView.PageTransform transform) {
    }

    @Override
    public int getChildDrawingOrder(int childCount, int childIndex, int toVisibleIndex) {
        return childIndex;
    }

    @Override
    public boolean drawPreviewClipped(Canvas canvas, float zoom, View view, int pageWidth, int pageHeight, int width) {
        float offset = zoom;
        float abs = Math.abs(offset);
        float dy = pageHeight / 2;

        // Camera depth scales with page width, after integer division, so a 1080-wide page puts
        // the camera at z = -45.
        float d = -(pageWidth / 24);

        camera.save();
        camera.setLocation(0, 0, d);
        // Offset 0.5 turns the page 45 degrees, and an offset of magnitude 1 turns it fully
        // edge-on at 90.
        camera.rotateY(90 * abs);
        camera.getMatrix(matrix);

        // rotate around the left or right page edge depending on the scroll direction
        if (offset > 0) {
            // A positive offset pivots at the page's left edge, and a negative one pivots at the page's
            // right edge.
            canvas.translate(0, dy);
            canvas.concat(matrix);
            canvas.translate(0, -dy);
        } else if (offset < 0) {
            canvas.translate(pageWidth, dy);
            canvas.concat(matrix);
            canvas.translate(-pageWidth, -dy);
        }
        camera.restore();
        return true;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float progress, View page, PagedView.PageTransform pageTransform) {

    }

    @Override
    public void drawPreviewOverlay(Canvas canvas, float zoom, View view, float width) {

    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return true;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float progress, int pageWidth, int pageHeight, int width) {
        float offset = progress;
        float abs = Math.abs(offset);
        // Icons pivot about half the screen height rather than the page height used for previews.
        float dy = screenHeight / 2;

        float d = -(pageWidth / 24);

        camera.save();
        camera.setLocation(0, 0, d);
        camera.rotateY(90 * abs);
        camera.getMatrix(matrix);

        // Icons are first shifted by progress times page width before the hinge rotation. Page
        // drawing applies the rotation alone.
        canvas.translate(progress * pageWidth, 0);
        if (offset > 0) {
            canvas.translate(0, dy);
            canvas.concat(matrix);
            canvas.translate(0, -dy);
        } else if (offset < 0) {
            canvas.translate(pageWidth, dy);
            canvas.concat(matrix);
            canvas.translate(-pageWidth, -dy);
        }
        camera.restore();
        return true;
    }

    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float progress, int pageWidth, int width) {

    }

    /**
     * Buffer reused on each beforeDrawChild call, filled with the page's on-screen position.
     */
    public int[] location = new int[2];

    @Override
    public boolean beforeDrawChild(Canvas canvas, float offset, View view, int width, int height, PagedView.PageTransform pageTransform) {
        view.getLocationOnScreen(location);
        float abs = Math.abs(offset);
        // Turns the screen's vertical centre into the view's own coordinates, so every page
        // rotates about the same screen-level line whatever its top position.
        float dy = screenHeight / 2 - location[1];

        float d = -(width / 24);

        camera.save();
        camera.setLocation(0, 0, d);
        camera.rotateY(90 * abs);
        camera.getMatrix(matrix);

        if (offset > 0) {
            canvas.translate(0, dy);
            canvas.concat(matrix);
            canvas.translate(0, -dy);
        } else if (offset < 0) {
            canvas.translate(width, dy);
            canvas.concat(matrix);
            canvas.translate(-width, -dy);
        }
        camera.restore();
        return true;
    }
}
