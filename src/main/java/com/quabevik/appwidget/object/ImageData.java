/*
 * Draws a bitmap stretched over a width x height box and keeps it in the config file. The size and
 * mirror setters only raise the inherited invalidate flags. initBounds, initMatrix and initPaint
 * rebuild the bounds, matrix and paint when their flag is set, and draw then uses the matrix to
 * place the box on the canvas. Saving writes the size and mirror attributes, then the bitmap as a
 * child element, then the superclass element. Loading reads them back from the same element shape.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.BoundsStyle;

/**
 * Picture object: a bitmap stretched to width x height, optionally mirrored (reverse -1). The
 * bitmap is stored in the config as an XMLBitmapUtil child element.
 */
public class ImageData extends AbsShadowData implements BoundsStyle {
    public static final String TAG = ImageData.class.getSimpleName();
    private static final String SUPER_TAG = ImageData.class.getSuperclass().getSimpleName();

    /**
     * Sizes are in the object's own units, before the matrix; MAX_SIZE works out to 640.
     */
    public static final float DEFAULT_SIZE = 100;
    public static final float MIN_SIZE = 10;
    public static final float MAX_SIZE = 2 * 320.0f;

    private float width = DEFAULT_SIZE;
    private float height = DEFAULT_SIZE;
    private Bitmap bitmap;
    /**
     * srcRect covers the whole bitmap and is set by setBitmap. dstRect is refilled on every draw
     * from width and height, so the bitmap is stretched, not cropped.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Used as scale factors in initMatrix: 1 keeps the axis and -1 mirrors it.
     */
    private int reverseLR = 1;
    private int reverseUD = 1;
    private boolean useDefaultImage;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.image);
    }

    @Override
    public void deleteResource() {
        super.deleteResource();
        // With the reference dropped, draw skips the bitmap but still draws the outline.
        bitmap = null;
    }

    public boolean isUseDefaultImage() {
        return useDefaultImage;
    }

    public void setUseDefaultImage(boolean useDefaultImage) {
        this.useDefaultImage = useDefaultImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // A null bitmap leaves srcRect as it was; draw does not use it then.
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
        boundsInvalidate = true;
        matrixInvalidate = true;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
        boundsInvalidate = true;
        matrixInvalidate = true;
    }

    @Override
    public float getMaxWidth() {
        return MAX_SIZE;
    }

    @Override
    public float getMaxHeight() {
        return MAX_SIZE;
    }

    @Override
    public float getMinWidth() {
        return MIN_SIZE;
    }

    @Override
    public float getMinHeight() {
        return MIN_SIZE;
    }

    @Override
    public int getReverseLR() {
        return reverseLR;
    }

    @Override
    public void setReverseLR(int reverseLR) {
        this.reverseLR = reverseLR;
        matrixInvalidate = true;
    }

    @Override
    public int getReverseUD() {
        return reverseUD;
    }

    @Override
    public void setReverseUD(int reverseUD) {
        this.reverseUD = reverseUD;
        matrixInvalidate = true;
    }

    @Override
    public void initBounds() {
        super.initBounds();
        if (boundsInvalidate) {
            boundsInvalidate = false;
            // The float size is cut to int, so a width of 100.7 gives bounds 100 wide.
            bounds.set(0, 0, (int) getWidth(), (int) getHeight());
        }
    }

    @Override
    public void initMatrix() {
        super.initMatrix();
        if (matrixInvalidate) {
            matrixInvalidate = false;
            matrix.reset();
            PointF anchorOffset = getAnchorOffset();
            // Applied to points in reverse order: anchor offset, mirror about the centre,
            // rotation, then translation to the position.
            matrix.preTranslate(getLeft(), getTop());
            matrix.preRotate(getRotate());
            matrix.preTranslate(-anchorOffset.x, -anchorOffset.y);
            // The pivot at the box centre keeps a mirrored image in place: with width 100 and
            // reverseLR -1, x 0 maps to 100 and x 100 maps to 0.
            matrix.preScale(getReverseLR(), getReverseUD(), getWidth() / 2, getHeight() / 2);
        }
    }

    @Override
    public void initPaint() {
        super.initPaint();
        if (paintInvalidate) {
            paintInvalidate = false;
            paint.reset();
            // Bitmap filtering smooths the bitmap when it is stretched to a size other than its
            // own.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setAlpha(getAlpha());
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        }
    }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        // The superclass draws first, so whatever it draws lies under the bitmap.
        super.draw(c, isSelected);
        c.save();
        c.setMatrix(getMatrix());
        dstRect.set(0, 0, (int) getWidth(), (int) getHeight());
        // A recycled bitmap cannot be drawn, so it is skipped just like a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            c.drawBitmap(bitmap, srcRect, dstRect, getPaint());
        }
        if (isEnableOutline()) {
            c.drawRect(dstRect, getOutlinePaint());
        }
        c.restore();
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        // XmlSerializer takes attributes only right after startTag. All four therefore come before
        // the bitmap child and the superclass element.
        xml.startTag("", TAG);
        xml.attribute("", "width", String.valueOf(width));
        xml.attribute("", "height", String.valueOf(height));
        xml.attribute("", "reverseLR", String.valueOf(getReverseLR()));
        xml.attribute("", "reverseUD", String.valueOf(getReverseUD()));
        if (bitmap != null) {
            XMLBitmapUtil.putToXmlSerializer(configFileData, bitmap);
        }
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            // Begins at the current event and acts on start tags of this element, the bitmap
            // element and the superclass element. It returns at this element's end tag. A parse
            // error, such as a non-numeric width, ends the read with earlier values kept.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("width")) {
                                // Goes through the setters, so the bounds and matrix are rebuilt
                                // on their next use.
                                setWidth(Float.parseFloat(value));
                            } else if (key.equals("height")) {
                                setHeight(Float.parseFloat(value));
                            } else if (key.equals("reverseLR")) {
                                setReverseLR(Integer.parseInt(value));
                            } else if (key.equals("reverseUD")) {
                                setReverseUD(Integer.parseInt(value));
                            }
                        }
                    } else if (name.equals(XMLBitmapUtil.TAG)) {
                        setBitmap(XMLBitmapUtil.updateFromXmlPullParser(configFileData));
                    } else if (name.equals(SUPER_TAG)) {
                        super.updateFromXmlPullParser(configFileData);
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
