/*
 * Keeps the four shadow settings for objects that cast one and carries them through the config
 * file. Each setter stores its value and marks the paint stale, so a new shadow reaches the screen
 * only through a subclass's initPaint. Saving wraps the AbsObjectData element inside this class's
 * own element. Loading walks the same nesting: it reads the attributes of its own element, hands
 * the inner element to the superclass reader and stops at its own closing tag.
 */
package com.quabevik.appwidget.object;

import widget.style.ShadowStyle;
import com.quabevik.appwidget.model.ConfigFileData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Object with a drop shadow (radius, offset, colour), applied by subclasses through
 * Paint.setShadowLayer. A radius of 0 draws no shadow.
 */
public abstract class AbsShadowData extends AbsObjectData implements ShadowStyle {
    public static final String TAG = AbsShadowData.class.getSimpleName();
    /**
     * Resolves to "AbsObjectData", the element name the superclass writes, so the reader knows
     * when to delegate.
     */
    private static final String SUPER_TAG = AbsShadowData.class.getSuperclass().getSimpleName();

    /**
     * These limits are only reported through the ShadowStyle getters below; the setters store
     * values as given and do not clamp to them.
     */
    public static final float MAX_SHADOW_RADIUS = 25;
    public static final float MAX_SHADOW_OFFSET = 50;

    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    /**
     * Opaque black by default. It is saved as a signed decimal int, so 0xFF000000 is written as
     * -16777216 and Integer.parseInt reads it back unchanged.
     */
    private int shadowColor = 0xFF000000;

    @Override
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        // Marks the paint stale for initPaint, which getPaint and draw both call before the paint
        // is used.
        paintInvalidate = true;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public float getShadowMaxRadius() {
        return MAX_SHADOW_RADIUS;
    }

    @Override
    public void setShadowDx(float dx) {
        shadowDx = dx;
        paintInvalidate = true;
    }

    @Override
    public float getShadowDx() {
        return shadowDx;
    }

    @Override
    public void setShadowDy(float dy) {
        shadowDy = dy;
        paintInvalidate = true;
    }

    @Override
    public float getShadowDy() {
        return shadowDy;
    }

    @Override
    public float getShadowMaxDx() {
        return MAX_SHADOW_OFFSET;
    }

    @Override
    public float getShadowMaxDy() {
        return MAX_SHADOW_OFFSET;
    }

    @Override
    public void setShadowColor(int color) {
        shadowColor = color;
        paintInvalidate = true;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        // TAG here is this class's own static field. Every class declares a TAG, but each level of
        // the hierarchy still writes its own element name.
        xml.startTag("", TAG);
        xml.attribute("", "shadowRadius", String.valueOf(shadowRadius));
        xml.attribute("", "shadowDx", String.valueOf(shadowDx));
        xml.attribute("", "shadowDy", String.valueOf(shadowDy));
        xml.attribute("", "shadowColor", String.valueOf(shadowColor));
        // The superclass element is written inside this one, before the end tag, which is the
        // nesting the reader expects.
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        // Any parse or number error ends the read silently, keeping the values already set.
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("shadowRadius")) {
                                setShadowRadius(Float.parseFloat(value));
                            } else if (key.equals("shadowDx")) {
                                setShadowDx(Float.parseFloat(value));
                            } else if (key.equals("shadowDy")) {
                                setShadowDy(Float.parseFloat(value));
                            } else if (key.equals("shadowColor")) {
                                setShadowColor(Integer.parseInt(value));
                            }
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        // The parser stands on the superclass start tag, so the superclass loop
                        // reads its attributes at once and returns at its own end tag. The next
                        // call to next() here then continues after it.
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
