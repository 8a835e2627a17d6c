/*
 * Draws a battery bar as two rounded rectangles and keeps its six style values in its own config
 * element, which wraps the ImageData element. The outer rectangle uses the bar colour blended with
 * the object alpha. The inner gauge uses its own colour and gauge alpha and grows with the battery
 * level read on each draw. Loading parses every attribute of its element as an int, hands the
 * inner element to ImageData and ends at its own end tag.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.FillStyle;
import widget.style.RadiusStyle;

/**
 * Battery gauge drawn as a bar: a rounded background of width x height (colour, object alpha,
 * radius) and, inset by the gauge border, a gauge filled from the left to the battery level.
 */
public class BatteryBarData extends ImageData implements FillStyle, RadiusStyle {
    public static final String TAG = BatteryBarData.class.getSimpleName();
    private static final String SUPER_TAG = BatteryBarData.class.getSuperclass().getSimpleName();

    /**
     * Default colours are opaque ARGB values; the bar colour 0xFF404141 is saved as -12566207.
     */
    private int color = 0xFF404141;
    private int radius = 10;
    private int gaugeColor = 0xFF3792B4;
    private int gaugeAlpha = 0xFF;
    private int gaugeRadius = 8;
    /**
     * Gap in pixels between the outer edge and the gauge, taken off every side.
     */
    private int gaugeBorder = 4;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.battery, R.string.battery_bar);
        // Runs after super.initialize, so the bar starts a quarter as tall as the width it has at
        // that point.
        setHeight(getWidth() / 4);
    }

    @Override public int getColor() { return color; }
    @Override public void setColor(int color) { this.color = color; }
    @Override public int getRadius() { return radius; }
    @Override public void setRadius(int pixels) { radius = pixels; }
    public int getGaugeColor() { return gaugeColor; }
    public void setGaugeColor(int gaugeColor) { this.gaugeColor = gaugeColor; }
    public int getGaugeAlpha() { return gaugeAlpha; }
    public void setGaugeAlpha(int gaugeAlpha) { this.gaugeAlpha = gaugeAlpha; }
    public int getGaugeRadius() { return gaugeRadius; }
    public void setGaugeRadius(int gaugeRadius) { this.gaugeRadius = gaugeRadius; }
    public int getGaugeBorder() { return gaugeBorder; }
    public void setGaugeBorder(int gaugeBorder) { this.gaugeBorder = gaugeBorder; }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        c.save();
        c.setMatrix(getMatrix());
        barPaint.setColor(color);
        // The colour alpha is scaled by the object alpha. It is set after setColor because
        // setColor replaces the paint's alpha with the colour's own.
        barPaint.setAlpha(Color.alpha(color) * getAlpha() / 0xFF);
        c.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, barPaint);
        // At 75 percent the gauge covers three quarters of the inner width.
        int level = AppWidgetHelper.getInstance(getContext()).getBatteryLevel();
        // A width of 200 with a border of 4 gives an inner width of 192. At 75 percent the gauge's
        // right edge is then 4 + 192 * 75 / 100 = 148.
        float inner = getWidth() - 2 * gaugeBorder;
        barPaint.setColor(gaugeColor);
        // The gauge alpha replaces the gauge colour's own alpha and is not scaled by the object
        // alpha, so fading the object leaves the gauge as it was.
        barPaint.setAlpha(gaugeAlpha);
        // At level 0 the left and right edges meet at the border and the gauge has no width. Its
        // top and bottom are inset by the same border.
        c.drawRoundRect(new RectF(gaugeBorder, gaugeBorder, gaugeBorder + inner * level / 100f, getHeight() - gaugeBorder),
                gaugeRadius, gaugeRadius, barPaint);
        c.restore();
        super.draw(c, isSelected);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "color", String.valueOf(color));
        xml.attribute("", "radius", String.valueOf(radius));
        xml.attribute("", "gaugeColor", String.valueOf(gaugeColor));
        xml.attribute("", "gaugeAlpha", String.valueOf(gaugeAlpha));
        xml.attribute("", "gaugeRadius", String.valueOf(gaugeRadius));
        xml.attribute("", "gaugeBorder", String.valueOf(gaugeBorder));
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            // The value is parsed before the key is checked. An attribute whose
                            // value is not an int therefore ends the whole read through the catch
                            // below, keeping the values already set.
                            int value = Integer.parseInt(xpp.getAttributeValue(i));
                            if (key.equals("color")) {
                                setColor(value);
                            } else if (key.equals("radius")) {
                                setRadius(value);
                            } else if (key.equals("gaugeColor")) {
                                setGaugeColor(value);
                            } else if (key.equals("gaugeAlpha")) {
                                setGaugeAlpha(value);
                            } else if (key.equals("gaugeRadius")) {
                                setGaugeRadius(value);
                            } else if (key.equals("gaugeBorder")) {
                                setGaugeBorder(value);
                            }
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        // The parser stands on the ImageData start tag, so that reader begins with
                        // its own attributes and returns at its end tag.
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
