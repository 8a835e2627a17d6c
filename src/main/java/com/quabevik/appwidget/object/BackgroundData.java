/*
 * Paints the background colour across the object's box and then lets ImageData draw over it.
 * Colour and scale are saved as attributes of this class's own element, which wraps the ImageData
 * element. Scale is only stored and returned here; nothing in this class reads it while drawing.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.FillStyle;

/**
 * The widget's background: its size is the widget's size, filled with a colour under an optional
 * picture. The scale (an ImageView.ScaleType ordinal, fit-center by default) tells the home screen
 * how to fit the drawn widget into its cell.
 */
public class BackgroundData extends ImageData implements FillStyle {
    public static final String TAG = BackgroundData.class.getSimpleName();
    private static final String SUPER_TAG = BackgroundData.class.getSuperclass().getSimpleName();

    public static final int DEFAULT_SCALE = 3;

    /**
     * Fully transparent by default, so a new background shows no fill until a colour is chosen.
     */
    private int color = 0x00000000;
    private int scale = DEFAULT_SCALE;
    private final Paint fillPaint = new Paint();

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Called after super.initialize, since setName reads the string through the stored
        // context.
        setName(R.string.background);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        c.save();
        c.setMatrix(getMatrix());
        // setColor also sets the paint's alpha to the colour's, so the blended alpha has to be
        // applied after it.
        fillPaint.setColor(color);
        // Colour alpha and object alpha multiply. A colour alpha of 128 under an object alpha of
        // 128 gives 128 * 128 / 255 = 64 after integer division.
        fillPaint.setAlpha(Color.alpha(color) * getAlpha() / 0xFF);
        // The fill is drawn in the object's own coordinates, from 0,0 to width x height, under the
        // matrix set just above.
        c.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        c.restore();
        // Runs after the fill so anything the superclass draws lies on top of the colour.
        super.draw(c, isSelected);
    }


    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        // Colour is written as a signed decimal int, the form Integer.parseInt accepts when the
        // file is read back.
        xml.attribute("", "color", String.valueOf(color));
        xml.attribute("", "scale", String.valueOf(scale));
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
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("color")) {
                                setColor(Integer.parseInt(value));
                            } else if (key.equals("scale")) {
                                setScale(Integer.parseInt(value));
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
