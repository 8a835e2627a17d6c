/*
 * Adds one size value to the shadow-capable objects, with a fixed lower limit and an upper limit
 * set by each subclass. The size is saved as its own element wrapping the AbsShadowData element.
 * Loading reads the size attribute, hands the inner element to the superclass reader and stops at
 * its own end tag.
 */
package com.quabevik.appwidget.object;

import widget.style.SizeStyle;
import com.quabevik.appwidget.model.ConfigFileData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Object measured by one size (a text size, a line length), between getMinSize and getMaxSize.
 */
public abstract class AbsSizeData extends AbsShadowData implements SizeStyle {
    public static final String TAG = AbsSizeData.class.getSimpleName();
    private static final String SUPER_TAG = AbsSizeData.class.getSuperclass().getSimpleName();

    public static final float MIN_SIZE = 1;
    /**
     * Starting size of each new object of this kind. setSize stores any value without checking it
     * against MIN_SIZE or getMaxSize.
     */
    public static final float DEFAULT_SIZE = 100;

    private float size = DEFAULT_SIZE;

    @Override
    public void setSize(float size) {
        this.size = size;
        // A new size can move the bounds, and with them the anchor offset derived from the bounds,
        // and can change the paint, so all three flags are raised.
        boundsInvalidate = true;
        matrixInvalidate = true;
        paintInvalidate = true;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public float getMinSize() {
        return MIN_SIZE;
    }

    /**
     * Redeclared abstract so every concrete subclass must give its own upper limit.
     */
    @Override
    public abstract float getMaxSize();

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "size", String.valueOf(size));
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
                            if (xpp.getAttributeName(i).equals("size")) {
                                // Goes through setSize so the three flags are raised just as on an
                                // edit.
                                setSize(Float.parseFloat(xpp.getAttributeValue(i)));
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
