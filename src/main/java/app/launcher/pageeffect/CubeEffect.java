/*
 * Rotates pages about one vertical edge, like the faces of a cube. Each of the three paths
 * (preview, icon, child) rotates the camera by 90 degrees times progress, takes its matrix, and
 * concatenates it onto the canvas. Positive progress pivots at the left edge and negative progress
 * at the right edge; at exactly 0 the canvas is left as it is. The camera, matrix and location
 * buffer are shared by all paths and rewritten on every call. The camera is saved and restored
 * around each use.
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

public class CubeEffect implements PageEffect, PreviewScrollEffect  {
    /**
     * Shared by every transform method. Each call saves and restores the camera, so rotations do
     * not pile up from one call to the next.
     */
    public Camera camera = new Camera();
    /**
     * Scratch matrix that receives the camera's projection on each call before it is concatenated
     * onto the canvas.
     */
    public Matrix matrix = new Matrix();

    /**
     * Screen height in pixels, read once at construction. It is the vertical pivot reference for
     * the icon and child paths.
     */
    public int screenHeight;
    /**
     * Two-element buffer that getLocationOnScreen fills in beforeDrawChild. It is reused so no
     * array is allocated per draw.
     */
    public int [] location; 
    
    
    
    
    public CubeEffect() {
        screenHeight = LauncherApplication.getInstance2().getHeightPixels();
        location = new int[2];
    }

    @Override
    public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
    }

    @Override
    public void drawPreviewOverlay(Canvas canvas, float pageWidth, View previewChild, float previewScrollWidth) {
    }
    
    @Override
    public void resetChild(View previewChild, PageTransform pt) {
    }

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public boolean drawPreviewClipped(Canvas canvas, float pageWidth, View p, int width, int height, int fullWidth) {
        // The pivot sits at half the preview height. Camera depth is width/12 then halved, with
        // integer division; for example, width 480 gives 40, then 20.
        int halfHeight = height / 2;
        int swivel = width / 12;
        swivel /= 2;
             
        camera.save();
        camera.setLocation(0, 0, -swivel);
        // At ±1 the rotation reaches 90 degrees and the page is edge-on.
        camera.rotateY(90f * pageWidth);
        camera.getMatrix(matrix);

        // Positive progress pivots at the left edge and negative progress at the right edge. At
        // exactly 0 no matrix is applied.
        if (pageWidth > 0) {
            // The translate–concat–translate sandwich moves the rotation axis from the canvas
            // origin to the left edge at mid-height.
            canvas.translate(0, halfHeight);
            canvas.concat(matrix);
            canvas.translate(0, -halfHeight);
        } else if (pageWidth < 0) {
            canvas.translate(width, halfHeight);
            canvas.concat(matrix);
            canvas.translate(-width, -halfHeight);
        }

        // The matrix already holds the result, so restoring only clears the camera's rotation and
        // location for the next call.
        camera.restore();
        
        return true;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap, int pageIndex) {
        // Same geometry as the preview path, but it uses the full screen width and the stored
        // screen height for the pivot.
        int swivel = screenWidthPixels / 12;
        swivel /= 2;
        
        int halfHeight = screenHeight / 2;
        
        camera.save();
        camera.setLocation(0, 0, -swivel);
        camera.rotateY(90f * scrollProgress);
        camera.getMatrix(matrix);
        
        // Before the edge rotation, the canvas is shifted by width × progress; for example, 1080 ×
        // 0.25 moves it 270 px right.
        float scrollGap = screenWidthPixels * scrollProgress;
        
        canvas.translate(scrollGap, 0);
        
        if (scrollProgress > 0) {
            canvas.translate(0, halfHeight);
            canvas.concat(matrix);
            canvas.translate(0, -halfHeight);
        } else if (scrollProgress < 0) {
            canvas.translate(screenWidthPixels, halfHeight);
            canvas.concat(matrix);
            canvas.translate(-screenWidthPixels, -halfHeight);
        }
         
        camera.restore();
        return true;
    }

    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap) {
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float scrollProgress, View child, int screenWidthPixels,
            int workspacePageGap, PageTransform cachedTransform) {
        child.getLocationOnScreen(location);

        // This is the distance from the child's top on screen to the screen's vertical midpoint.
        // With the canvas origin at the child's top, translating by it puts the axis at
        // mid-screen. It is negative when the child starts below the midpoint.
        final int swivel = (screenHeight / 2) - location[1];
        // Camera depth here is width/24. For width 1080 that is 45, the same value the other paths
        // reach with /12 then /2, up to rounding. halfRatio simply aliases swivel.
        final int ratio = screenWidthPixels / 24;
        final int halfRatio = swivel;
        
        camera.save();
        camera.setLocation(0, 0, -ratio);
        camera.rotateY(90f * scrollProgress);
        camera.getMatrix(matrix);
        
        if (scrollProgress > 0) {
            canvas.translate(0, halfRatio);
            canvas.concat(matrix);
            canvas.translate(0, -halfRatio);
        } else if (scrollProgress < 0) {
            canvas.translate(screenWidthPixels, halfRatio);
            canvas.concat(matrix);
            canvas.translate(-screenWidthPixels, -halfRatio);
        }
        
        camera.restore();
        return true;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return false;
    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }
    
    
}
