package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quabevik.appwidget.model.ConfigFileData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base of every object on a widget: position (left, top) of its anchor point, rotation, alpha and
 * anchor type (0..8, left-top to right-bottom, row by row). Subclasses fill bounds, matrix and
 * paint in initBounds/initMatrix/initPaint when the matching flag is set, and write their part of
 * the config as a TAG element around the superclass element.
 */
public abstract class AbsObjectData {
    public static final String TAG = AbsObjectData.class.getSimpleName();

    private Context context;
    private String name = "";

    private float left;
    private float top;
    private float rotate;
    private int alpha = 0xFF;
    private int anchorType;
    private boolean enableOutline;

    protected final Rect bounds = new Rect();
    protected boolean boundsInvalidate = true;
    protected final Matrix matrix = new Matrix();
    protected boolean matrixInvalidate = true;
    protected final Paint paint = new Paint();
    protected boolean paintInvalidate = true;
    private Paint outlinePaint;

    public void initialize(Context context) {
        this.context = context;
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.CYAN);
        outlinePaint.setStrokeWidth(2);
    }

    public void deleteResource() {
    }

    /** Older name of deleteResource, kept for the objects that still override it. */
    public void deleteResorce() {
        deleteResource();
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Name shown in the editor, from one or more string resources joined by a space. */
    public void setName(int... resIds) {
        StringBuilder sb = new StringBuilder();
        for (int id : resIds) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(context.getString(id));
        }
        name = sb.toString();
    }

    public void initBounds() {
    }

    public void initMatrix() {
    }

    public void initPaint() {
    }

    public Rect getBounds() {
        initBounds();
        return bounds;
    }

    public Matrix getMatrix() {
        initMatrix();
        return matrix;
    }

    public Paint getPaint() {
        initPaint();
        return paint;
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    public boolean isEnableOutline() {
        return enableOutline;
    }

    public void setEnableOutline(boolean enableOutline) {
        this.enableOutline = enableOutline;
    }

    /** Brings bounds, matrix and paint up to date; subclasses draw after calling this. */
    public void draw(Canvas canvas, boolean isSelected) {
        initBounds();
        initMatrix();
        initPaint();
    }

    /** Outline of the bounds, drawn on top of everything for the focused object in the editor. */
    public void drawFocus(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(getMatrix());
        canvas.drawRect(getBounds(), outlinePaint);
        canvas.restore();
    }

    /** A small circle at the anchor point (the object's left, top). */
    public void drawAnchor(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(null);
        canvas.drawCircle(left, top, 6, outlinePaint);
        canvas.restore();
    }

    /** Maps the point into the object's own coordinates and tests it against the bounds. */
    public boolean hitTest(int x, int y) {
        float[] point = new float[] {x, y};
        Matrix inverse = new Matrix();
        getMatrix().invert(inverse);
        inverse.mapPoints(point);
        return getBounds().contains((int) point[0], (int) point[1]);
    }

    /** Offset of the anchor point inside the bounds: 0, half or all of the width and height. */
    public PointF getAnchorOffset() {
        RectF b = new RectF(getBounds());
        return new PointF(b.left + b.width() * (anchorType % 3) / 2f,
                b.top + b.height() * (anchorType / 3) / 2f);
    }

    public int getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
        matrixInvalidate = true;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
        matrixInvalidate = true;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
        matrixInvalidate = true;
    }

    /** Sets left, keeping the anchor point inside a background of the given width (0 to width). */
    public void setLeftInsideBackground(float left, int backgroundWidth) {
        setLeft(Math.max(0f, Math.min(left, backgroundWidth)));
    }

    /** Sets top, keeping the anchor point inside a background of the given height (0 to height). */
    public void setTopInsideBackground(float top, int backgroundHeight) {
        setTop(Math.max(0f, Math.min(top, backgroundHeight)));
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        matrixInvalidate = true;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paintInvalidate = true;
    }

    /** Mirroring: 1 or -1. Only objects that can be mirrored override these. */
    public int getReverseLR() {
        return 1;
    }

    public void setReverseLR(int reverseValue) {
    }

    public int getReverseUD() {
        return 1;
    }

    public void setReverseUD(int reverseValue) {
    }

    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "left", String.valueOf(left));
        xml.attribute("", "top", String.valueOf(top));
        xml.attribute("", "rotate", String.valueOf(rotate));
        xml.attribute("", "alpha", String.valueOf(alpha));
        xml.attribute("", "anchorType", String.valueOf(anchorType));
        xml.endTag("", TAG);
    }

    /** Reads from the parser's current event to this element's end tag. */
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && xpp.getName().equals(TAG)) {
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        String key = xpp.getAttributeName(i);
                        String value = xpp.getAttributeValue(i);
                        if (key.equals("left")) {
                            setLeft(Float.parseFloat(value));
                        } else if (key.equals("top")) {
                            setTop(Float.parseFloat(value));
                        } else if (key.equals("rotate")) {
                            setRotate(Float.parseFloat(value));
                        } else if (key.equals("alpha")) {
                            setAlpha(Integer.parseInt(value));
                        } else if (key.equals("anchorType")) {
                            anchorType = Integer.parseInt(value);
                            matrixInvalidate = true;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
