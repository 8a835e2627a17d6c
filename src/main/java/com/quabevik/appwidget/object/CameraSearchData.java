/*
 * Shows a stored bitmap as a widget element that can be positioned, rotated and mirrored. draw
 * stretches the whole bitmap into a rectangle the size of the element, using the element's matrix,
 * paint and optional outline. initMatrix, initBounds and initPaint rebuild their cached objects
 * only when the matching invalidate flag is set, and the mirror setters raise matrixInvalidate.
 * The default and maximum sizes scale with the screen width relative to 1080 pixels. The mirror
 * flags and the bitmap are saved in a CameraSearchData element with nested bitmap and superclass
 * elements; on reading back, oversized bitmaps are scaled down.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * カメラボタン用Dataオブジェクト
 */
public class CameraSearchData extends ImageData {

    public static final String TAG = "CameraSearchData";
    private static final String SUPER_TAG = CameraSearchData.class.getSuperclass().getSimpleName();

    private static final boolean DEBUG = false;

    public static final float DEFAULT_WIDTH = 120.0f;
    public static final float DEFAULT_HEIGHT = 144.0f;

    public static final float MAX_WIDTH = 720.0f;
    public static final float MAX_HEIGHT = 640.0f;

    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * srcRect covers the whole bitmap and is set by setBitmap. dstRect keeps its left and top at
     * 0, and draw sets its right and bottom to the element's size.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect(0,0,0,0);
    /**
     * Mirror factors used as scale values in initMatrix: 1 keeps the direction and -1 flips it.
     */
    private int reverseLR = 1;
    private int reverseUD = 1;

    /**
     * Scales DEFAULT_WIDTH by screen width over 1080; a 720-pixel-wide screen gives 120 * 0.667 =
     * 80.
     */
    private float getDefaultCameraSearchWidth() {
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        int width = display.widthPixels;

        float rate = (float)width / 1080f;
        return DEFAULT_WIDTH * rate;
    }

    /**
     * Keeps the 120:144 proportion; on the same screen the height is 144 * (80 / 120) = 96.
     */
    private float getDefaultCameraSearchHeight() {
        float rate = getDefaultCameraSearchWidth() / DEFAULT_WIDTH;
        return DEFAULT_HEIGHT * rate;
    }

    @Override
    public void deleteResource() {
        super.deleteResource();

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // draw and setBitmap dereference these rectangles, so neither can run after
        // deleteResource.
        srcRect = null;
        dstRect = null;
    }

    @Override
    public void draw(Canvas canvas, boolean thumbnail) {
        // The superclass draw runs first; the canvas is then kept so initMatrix can mirror around
        // its centre.
        super.draw(canvas, thumbnail);

        this.canvas = canvas;
        dstRect.right = (int) getWidth();
        dstRect.bottom = (int) getHeight();
        // Replaces the canvas matrix instead of concatenating it, so drawing happens in the
        // element's local space, where bounds start at 0,0.
        canvas.setMatrix(getMatrix());
        // A missing or recycled bitmap is skipped, but the outline can still be drawn.
        if(bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, getPaint());
        }

        if (isEnableOutline()) {
            canvas.drawRect(dstRect, getOutlinePaint());
        }

    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public float getMaxHeight() {
        // Keeps the 720:640 ratio of the maxima; on a 1080-wide screen the limits are 720 by 640.
        return getMaxWidth() / MAX_WIDTH * MAX_HEIGHT;
    }

    @Override
    public float getMaxWidth() {
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        int width = display.widthPixels;

        float rate = (float)width / 1080f;
        return MAX_WIDTH * rate;
    }


    @Override
    public int getReverseLR() {
        return reverseLR;
    }

    @Override
    public int getReverseUD() {
        return reverseUD;
    }

    /**
     * オブジェクトをクリックした時の辺真値を戻す
     */
    @Override
    public boolean hitTest(int x, int y) {
        // Maps the touch point through the inverse of getMatrix() into the element's local,
        // unrotated space, where the bounds set in initBounds run from 0,0 to the element's width
        // and height.
        float[] xy = new float[] { x, y };
        Matrix m = new Matrix();
        getMatrix().invert(m);
        m.mapPoints(xy);

        return getBounds().contains((int) xy[0], (int) xy[1]);
    }

    @Override
    public void initBounds() {

        super.initBounds();

        if (boundsInvalidate) {
            boundsInvalidate = false;
            // Local bounds that match dstRect, so hitTest agrees with what draw paints.
            bounds.set(0, 0, (int) getWidth(), (int) getHeight());
        }
    }

    @Override
    public void initMatrix() {

        super.initMatrix();

        if (matrixInvalidate) {
            matrixInvalidate = false;
            matrix.reset();

            // Until the first draw stores a canvas, nothing is mirrored and the reverse flags do
            // not affect the matrix.
            if (canvas != null) {
                matrix.setScale(getReverseLR(), getReverseUD(), canvas
                        .getWidth() / 2, canvas.getHeight() / 2);
            }

            float x = getLeft();
            if (getReverseLR() == -1 && canvas != null) {
                // Mirrors the position so that the flip about the canvas centre brings the anchor
                // back to its left value. On a 1000-wide canvas with left 100, x becomes 900, and
                // the scale of -1 around 500 maps it back to 100.
                x = canvas.getWidth() - x;
            }

            float y = getTop();
            if (getReverseUD() == -1 && canvas != null) {
                y = canvas.getHeight() - y;
            }

            PointF p = getAnchorOffset();

            // The pre calls apply to points in reverse order: each point is shifted by the anchor
            // offset, rotated about the anchor, moved to (x, y) and then mirrored.
            matrix.preTranslate(x, y);
            matrix.preRotate(getRotate());
            matrix.preTranslate(-p.x, -p.y);

        }
    }

    @Override
    public void initPaint() {

        super.initPaint();

        if (paintInvalidate) {
            paintInvalidate = false;
            // Reset clears earlier settings before the flags, alpha and shadow are applied again.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                    | Paint.DITHER_FLAG);
            paint.setAlpha(getAlpha());
            paint.setShadowLayer(getShadowRadius(), getShadowDx(),
                    getShadowDy(), getShadowColor());
        }
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setName(R.string.camera_search);

        // The initial size follows the screen width, as worked through in
        // getDefaultCameraSearchWidth.
        setWidth(getDefaultCameraSearchWidth());
        setHeight(getDefaultCameraSearchHeight());
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData)
            throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "reverseLR", String.valueOf(reverseLR));
        xml.attribute("", "reverseUD", String.valueOf(reverseUD));
        // The bitmap element is written only when a bitmap is set, and always before the
        // superclass element.
        if (bitmap != null) {
            XMLBitmapUtil.putToXmlSerializer(configFileData, bitmap);
        }
        super.putToXmlSerializer(configFileData);

        xml.endTag("", TAG);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The same reference is ignored; null clears the bitmap but leaves srcRect at the old
        // size.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    @Override
    public void setReverseLR(int reverseLR) {
        this.reverseLR = reverseLR;
        // Forces initMatrix to rebuild with the new factor on its next call.
        matrixInvalidate = true;

    }

    @Override
    public void setReverseUD(int reverseUD) {
        this.reverseUD = reverseUD;
        matrixInvalidate = true;
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();

        // Any exception, such as a non-numeric flag, ends parsing silently and keeps the values
        // read so far.
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        if (tagName.equals(CameraSearchData.TAG)) {
                            int count = xpp.getAttributeCount();
                            for (int i = 0 ; i < count ; ++i) {
                                String key = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if(key.equals("reverseLR")) {
                                    setReverseLR(Integer.valueOf(value));
                                } else if(key.equals("reverseUD")) {
                                    setReverseUD(Integer.valueOf(value));
                                }
                            }

                        } else if (tagName.equals(XMLBitmapUtil.TAG)) {
                            Bitmap bm = XMLBitmapUtil.updateFromXmlPullParser(configFileData);
                            // Both dimensions are checked against getMaxHeight. On a 1080-wide
                            // screen an 800 by 600 bitmap exceeds 640, so a copy from
                            // ImageHelper.scaleBitmap, with 640 for both limits, replaces it and
                            // the original is recycled.
                            if(bm.getWidth() > getMaxHeight() || bm.getHeight() > getMaxHeight()) {
                                Bitmap newBitmap = ImageHelper.scaleBitmap(bm, 0, (int)(getMaxHeight()), (int)(getMaxHeight()));
                                bm.recycle();
                                bm = newBitmap;
                            }
                            setBitmap(bm);

                        } else if(tagName.equals(SUPER_TAG)) {
                            super.updateFromXmlPullParser(configFileData);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        // Returning on this element's end tag hands the parser back to the caller
                        // positioned there.
                        if (tagName.equals(TAG))
                            return;
                        else if (tagName.equals(XMLBitmapUtil.TAG)) {
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // pass
        }
    }
}
