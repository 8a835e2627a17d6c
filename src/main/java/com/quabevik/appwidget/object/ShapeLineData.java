/*
 * Models a straight line element of adjustable length and colour that, in local coordinates, runs
 * from the origin along the x axis for getSize() pixels. Each init* override rebuilds bounds,
 * matrix or paint only while the matching invalidate flag is set, and draw applies the placement
 * matrix before drawing the line. hitTest maps a screen point back through the inverse matrix and
 * checks it against a thin band around the line. The XML methods store the colour as an attribute
 * and nest the superclass state inside this element.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ShapeLineData extends AbsSizeData {
    public static final String TAG = ShapeLineData.class.getSimpleName();
    private static final String SUPER_TAG = ShapeLineData.class.getSuperclass().getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Returned by getMaxSize; unlike the image elements it does not scale with the display width.
     */
    public static final float MAX_SIZE = 800;

    /**
     * A packed ARGB int written to XML in decimal, so opaque colours such as white serialize as
     * negative numbers.
     */
    private int color = Color.WHITE;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.shape, R.string.line);
    }

    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void initBounds() {
        super.initBounds();
        if (boundsInvalidate) {
            boundsInvalidate = false;
            // The line has no height, so the bounds give it a band 2 pixels either side of the x
            // axis for hitTest; a size of 300 accepts local points with x 0–299 and y -2 to 1.
            bounds.set(0, -2, (int) getSize(), 2);
        }
    }

    @Override
    public void initMatrix() {
        super.initMatrix();
        if (matrixInvalidate) {
            matrixInvalidate = false;
            matrix.reset();
            PointF anchorOffset = getAnchorOffset();
            // Pre-concatenation applies these in reverse: the anchor offset first, then rotation
            // about the anchor, then the move to (getLeft(), getTop()); there is no mirror step.
            matrix.preTranslate(getLeft(), getTop());
            matrix.preRotate(getRotate());

            // set offset by anchor point
            matrix.preTranslate(-anchorOffset.x, -anchorOffset.y);
        }
    }

    @Override
    public void initPaint() {
        super.initPaint();
        if (paintInvalidate){
            paintInvalidate = false;
            paint.reset();
            paint.setAntiAlias(true);
            // Colour goes before alpha because Paint.setColor also overwrites the alpha channel,
            // which would discard getAlpha().
            paint.setColor(color);
            paint.setAlpha(getAlpha());
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        }
    }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        super.draw(c, isSelected);

        c.setMatrix(getMatrix());
        // Drawn in local coordinates; the matrix set above places, rotates and anchors it.
        c.drawLine(0, 0, getSize(), 0, getPaint());
    }

    public int getColor(){
        return color;
    }

    public void setColor(int color){
        // Only a real change marks the paint stale, so repeated calls with the same colour cause
        // no rebuild.
        if (this.color != color){
            this.color = color;
            paintInvalidate = true;
        }
    }

    @Override
    public float getMaxSize(){
        return MAX_SIZE;
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Inverse-maps the screen point into local coordinates and tests it against the thin band
        // set in initBounds.
        float[] point = new float[] {x, y};
        Matrix matrix = new Matrix();
        getMatrix().invert(matrix);
        matrix.mapPoints(point);

        return getBounds().contains((int)point[0], (int)point[1]);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
        String tag = TAG;

        xmlSerializer.startTag("", tag);
        // Attributes must come right after startTag, before the superclass writes its nested
        // element.
        xmlSerializer.attribute("", "color", String.valueOf(color));

        super.putToXmlSerializer(configFileData);

        xmlSerializer.endTag("", tag);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xmlPullParser = configFileData.getXmlParser();
        try {
            int eventType = xmlPullParser.getEventType();
            // Reads from the current event until this element's end tag; a non-numeric colour
            // makes Integer.valueOf throw, and the empty catch ends the read keeping earlier
            // values.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case  XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    if (name.equals(TAG)) {
                        int attributeCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String attrValue = xmlPullParser.getAttributeValue(i);

                            if (attrName.equals("color")) {
                                setColor(Integer.valueOf(attrValue));
                            }
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        super.updateFromXmlPullParser(configFileData);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals(TAG)) {
                        return;
                    }
                    break;

                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
        }
    }
}
