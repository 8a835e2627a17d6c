/*
 * Draws a filled oval over the inherited width x height box. When the outline width is above zero
 * it adds an outline stroke, then lets ImageData draw its bitmap and outline on top. The fill and
 * outline fields are plain values read on each draw, with no invalidate flags, and the paint is
 * rebuilt every time. They are saved as attributes of this class's element, which wraps the
 * ImageData element.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.FillStyle;
import widget.style.OutlineStyle;

/**
 * Oval inside width x height, filled with a colour and optionally stroked with an outline.
 */
public class ShapeOvalData extends ImageData implements FillStyle, OutlineStyle {
    public static final String TAG = ShapeOvalData.class.getSimpleName();
    private static final String SUPER_TAG = ShapeOvalData.class.getSuperclass().getSimpleName();

    private int color = Color.WHITE;
    private int outlineColor = Color.BLACK;
    private int outLineAlpha = 0xFF;
    private float outLineWidth;
    /**
     * Reset and refilled on every draw, so no paint state carries over from one draw to the next.
     */
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.shape, R.string.oval);
    }

    @Override public int getColor() { return color; }
    @Override public void setColor(int color) { this.color = color; }
    @Override public int getOutlineColor() { return outlineColor; }
    @Override public void setOutlineColor(int color) { outlineColor = color; }
    @Override public int getOutLineAlpha() { return outLineAlpha; }
    @Override public void setOutLineAlpha(int alpha) { outLineAlpha = alpha; }
    @Override public float getOutLineWidth() { return outLineWidth; }
    @Override public void setOutLineWidth(float width) { outLineWidth = width; }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        c.save();
        c.setMatrix(getMatrix());
        // The box is in the object's own units; the matrix moves, rotates and mirrors it.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        shapePaint.reset();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(color);
        // Set after setColor, which would otherwise leave the colour's own alpha. That alpha is
        // scaled by the object alpha: colour alpha 128 with object alpha 255 gives 128, and with
        // object alpha 128 gives 128*128/255 = 64.
        shapePaint.setAlpha(Color.alpha(color) * getAlpha() / 0xFF);
        shapePaint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        c.drawOval(rect, shapePaint);
        if (outLineWidth > 0) {
            // The stroke pass has no shadow, so only the fill casts one. The stroke is centred on
            // the oval's edge, so half of it lies outside the box.
            shapePaint.clearShadowLayer();
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(outLineWidth);
            shapePaint.setColor(outlineColor);
            shapePaint.setAlpha(outLineAlpha * getAlpha() / 0xFF);
            c.drawOval(rect, shapePaint);
        }
        c.restore();
        // Runs after restore because ImageData.draw sets its own matrix and saves and restores the
        // canvas itself.
        super.draw(c, isSelected);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        // Attributes must follow startTag before any child, so the superclass element is written
        // last.
        xml.attribute("", "color", String.valueOf(color));
        xml.attribute("", "outlineColor", String.valueOf(outlineColor));
        xml.attribute("", "outLineAlpha", String.valueOf(outLineAlpha));
        xml.attribute("", "outLineWidth", String.valueOf(outLineWidth));
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            // Same walk as ImageData: reads this element's attributes, hands the ImageData element
            // to the superclass and returns at this element's end tag. A parse error stops the
            // read with earlier values kept.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("color")) {
                                setColor(Integer.parseInt(value));
                            } else if (key.equals("outlineColor")) {
                                setOutlineColor(Integer.parseInt(value));
                            } else if (key.equals("outLineAlpha")) {
                                setOutLineAlpha(Integer.parseInt(value));
                            } else if (key.equals("outLineWidth")) {
                                setOutLineWidth(Float.parseFloat(value));
                            }
                        }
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
