/*
 * Draws a clock as three stroked arcs and saves the ring settings as XML. initialize makes the
 * default box square. draw reads the current time, scales a 2*SIZE design square to the object's
 * width and height, and calls drawRing once per ring; the rings share one Paint that each call
 * fully resets. putToXmlSerializer writes the twelve ring values as attributes of a TAG element
 * and nests the superclass element inside it. updateFromXmlPullParser reads that same layout back
 * through setByKey until this element closes.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Clock drawn as three rings in the width x height box: a full bezel ring, an hour arc and a
 * minute arc, each swept clockwise from 12 o'clock. As in BatteryCircleData, a ring covers the
 * band from 2*radius to 2*border out of a 2*SIZE square.
 */
public class CircularArcClockData extends ImageData {
    public static final String TAG = CircularArcClockData.class.getSimpleName();
    private static final String SUPER_TAG = CircularArcClockData.class.getSuperclass().getSimpleName();

    /**
     * Design coordinates run from 0 to 2*SIZE, with the centre at (SIZE, SIZE). draw scales this
     * 800-unit square to the object's box.
     */
    private static final int SIZE = 400;
    /**
     * A value of 200 puts an edge 2*200 = 400 units from the centre, which equals SIZE, so a ring
     * of that size touches the sides of the square.
     */
    public static final int MAX_RADIUS = SIZE / 2;
    public static final int MAX_BORDER = SIZE / 2;

    private int bezelColor = 0xFF404141, bezelAlpha = 0xFF, bezelRadius = 180, bezelBorder = 200;
    private int hourColor = 0xFF3792B4, hourAlpha = 0xFF, hourRadius = 120, hourBorder = 150;
    private int minuteColor = 0xFF85C5DC, minuteAlpha = 0xFF, minuteRadius = 155, minuteBorder = 175;
    /**
     * One Paint serves all three rings. drawRing sets style, width, colour and alpha before each
     * arc, so no setting carries over from the previous ring.
     */
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.clock_with_circular_arc);
        setWidth(2 * DEFAULT_SIZE);
        setHeight(2 * DEFAULT_SIZE);
    }

    public int getBezelColor() { return bezelColor; }
    public void setBezelColor(int v) { bezelColor = v; }
    public int getBezelAlpha() { return bezelAlpha; }
    public void setBezelAlpha(int v) { bezelAlpha = v; }
    public int getBezelRadius() { return bezelRadius; }
    public void setBezelRadius(int v) { bezelRadius = v; }
    public int getBezelBorder() { return bezelBorder; }
    public void setBezelBorder(int v) { bezelBorder = v; }
    public int getHourColor() { return hourColor; }
    public void setHourColor(int v) { hourColor = v; }
    public int getHourAlpha() { return hourAlpha; }
    public void setHourAlpha(int v) { hourAlpha = v; }
    public int getHourRadius() { return hourRadius; }
    public void setHourRadius(int v) { hourRadius = v; }
    public int getHourBorder() { return hourBorder; }
    public void setHourBorder(int v) { hourBorder = v; }
    public int getMinuteColor() { return minuteColor; }
    public void setMinuteColor(int v) { minuteColor = v; }
    public int getMinuteAlpha() { return minuteAlpha; }
    public void setMinuteAlpha(int v) { minuteAlpha = v; }
    public int getMinuteRadius() { return minuteRadius; }
    public void setMinuteRadius(int v) { minuteRadius = v; }
    public int getMinuteBorder() { return minuteBorder; }
    public void setMinuteBorder(int v) { minuteBorder = v; }

    private void drawRing(Canvas c, int color, int alpha, int radius, int border, float sweep) {
        // The stroke is twice the gap between border and radius; for the hour defaults that is 2 *
        // (150 - 120) = 60. If border is not larger than radius, the width is clamped to 2 units.
        float stroke = Math.max(2.0f * (border - radius), 2.0f);
        float half = stroke / 2f;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(color);
        // This must come after setColor, which also sets alpha from the colour's top byte. The
        // ring alpha is scaled by the object's alpha with integer division: 255 and 128 give 128,
        // and 128 and 128 give 64.
        arcPaint.setAlpha(alpha * getAlpha() / 0xFF);
        // A stroke is centred on its path, so the rect is inset by half the stroke. That puts the
        // outer edge 2*border and the inner edge 2*radius from the centre. For the bezel, a stroke
        // of 40 and half of 20 give a rect from 20 to 780, which draws the band from 360 to 400
        // units out.
        RectF rect = new RectF(SIZE - border * 2 + half, SIZE - border * 2 + half, SIZE + border * 2 - half, SIZE + border * 2 - half);
        // -90 degrees is 12 o'clock, and a positive sweep runs clockwise. useCenter false draws
        // only the band, not a pie wedge.
        c.drawArc(rect, -90, sweep, false, arcPaint);
    }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        Calendar cal = Calendar.getInstance();
        float minute = cal.get(Calendar.MINUTE);
        // At 3:30 the hour arc sweeps 105 degrees and the minute arc 180.
        float hour = cal.get(Calendar.HOUR) + minute / 60f;
        c.save();
        c.setMatrix(getMatrix());
        // A 400 by 400 box gives a scale of 0.5 on both axes. A box with unequal sides stretches
        // the rings into ellipses.
        c.scale(getWidth() / (2f * SIZE), getHeight() / (2f * SIZE));
        drawRing(c, bezelColor, bezelAlpha, bezelRadius, bezelBorder, 360);
        drawRing(c, hourColor, hourAlpha, hourRadius, hourBorder, 360 * hour / 12f);
        drawRing(c, minuteColor, minuteAlpha, minuteRadius, minuteBorder, 360 * minute / 60f);
        // The canvas is restored before super.draw, so the superclass draws without this matrix
        // and scaling.
        c.restore();
        super.draw(c, isSelected);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        // The order must match KEYS index by index, because the loop pairs values[i] with KEYS[i].
        // Colours with the top byte set are negative ints and are written as signed decimals,
        // which Integer.parseInt reads back.
        int[] values = {bezelColor, bezelAlpha, bezelRadius, bezelBorder, hourColor, hourAlpha, hourRadius, hourBorder,
                minuteColor, minuteAlpha, minuteRadius, minuteBorder};
        for (int i = 0; i < KEYS.length; i++) {
            xml.attribute("", KEYS[i], String.valueOf(values[i]));
        }
        // Because the superclass element is nested inside this one, the reader hands SUPER_TAG to
        // super and returns only at this tag's end.
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    private static final String[] KEYS = {"bezelColor", "bezelAlpha", "bezelRadius", "bezelBorder", "hourColor",
            "hourAlpha", "hourRadius", "hourBorder", "minuteColor", "minuteAlpha", "minuteRadius", "minuteBorder"};

    /**
     * Unknown keys fall to default and are ignored, so extra attributes do not stop loading.
     */
    private void setByKey(String key, int v) {
        switch (key) {
            case "bezelColor": bezelColor = v; break;
            case "bezelAlpha": bezelAlpha = v; break;
            case "bezelRadius": bezelRadius = v; break;
            case "bezelBorder": bezelBorder = v; break;
            case "hourColor": hourColor = v; break;
            case "hourAlpha": hourAlpha = v; break;
            case "hourRadius": hourRadius = v; break;
            case "hourBorder": hourBorder = v; break;
            case "minuteColor": minuteColor = v; break;
            case "minuteAlpha": minuteAlpha = v; break;
            case "minuteRadius": minuteRadius = v; break;
            case "minuteBorder": minuteBorder = v; break;
            default: break;
        }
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
                            // Every attribute is parsed as an int. A value that is not a number
                            // throws, and the catch below ends loading with only the values read
                            // before it applied.
                            setByKey(xpp.getAttributeName(i), Integer.parseInt(xpp.getAttributeValue(i)));
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        super.updateFromXmlPullParser(configFileData);
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    // Returning at this element's own end tag leaves the parser positioned there
                    // for the caller.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
