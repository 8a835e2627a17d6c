/*
 * Draws a clock face from four stacked pictures, turning only the two hands, and saves and loads
 * those pictures along with the inherited image settings. Drawing reads the time from Calendar on
 * each call, so the face is only as current as the last redraw. Saving writes one named element
 * per present picture, each holding a bitmap element, before the ImageData element. Loading
 * remembers which named element it last entered and stores the next bitmap element into that slot.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Clock with hands: bezel and index (dial) pictures stretched to width x height, and hour and
 * minute hand pictures (drawn pointing at 12) turned about the centre to the current time. Each
 * picture is saved as a bitmap inside an element of its own name.
 */
public class AnalogClockData extends ImageData {
    public static final String TAG = AnalogClockData.class.getSimpleName();
    private static final String SUPER_TAG = AnalogClockData.class.getSuperclass().getSimpleName();

    /**
     * Element names indexed like parts, so PARTS[i] labels parts[i] both when saving and when
     * loading.
     */
    private static final String[] PARTS = {"bezel", "index", "hourHand", "minuteHand"};

    /** bezel, index, hour hand, minute hand, in drawing order. */
    private final Bitmap[] parts = new Bitmap[4];
    /**
     * Filtering smooths the bitmaps as they are stretched and turned.
     */
    private final Paint partPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    public void initialize(Context context) {
        // Runs first because setName resolves the string resource through the context that
        // initialize stores.
        super.initialize(context);
        setName(R.string.clock_with_hands);
        setWidth(2 * DEFAULT_SIZE);
        setHeight(2 * DEFAULT_SIZE);
        setBezel(ImageHelper.decodeResourceUnscaled(context, R.drawable.bezel1));
        setIndex(ImageHelper.decodeResourceUnscaled(context, R.drawable.index1));
        setHourHand(ImageHelper.decodeResourceUnscaled(context, R.drawable.hour_hand1));
        setMinuteHand(ImageHelper.decodeResourceUnscaled(context, R.drawable.minute_hand1));
    }

    @Override
    public void deleteResource() {
        super.deleteResource();
        // Drops the references only; draw then skips the empty slots.
        java.util.Arrays.fill(parts, null);
    }

    public void setBezel(Bitmap bitmap) { parts[0] = bitmap; }
    public void setIndex(Bitmap bitmap) { parts[1] = bitmap; }
    public void setHourHand(Bitmap bitmap) { parts[2] = bitmap; }
    public void setMinuteHand(Bitmap bitmap) { parts[3] = bitmap; }

    @Override
    public void draw(Canvas c, boolean isSelected) {
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, so at 12:00 both hands stand at 0. The first two angles stay
        // 0, keeping bezel and index upright.
        int minute = cal.get(Calendar.MINUTE);
        // At 3:30 the hour hand stands at 105 degrees and the minute hand at 180.
        float[] angles = {0, 0, 30 * cal.get(Calendar.HOUR) + minute / 2f, 6 * minute};
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        partPaint.setAlpha(getAlpha());
        c.save();
        c.setMatrix(getMatrix());
        for (int i = 0; i < parts.length; i++) {
            // Missing or recycled pictures are skipped, so a partial set still draws.
            if (parts[i] == null || parts[i].isRecycled()) continue;
            c.save();
            // Each part is turned about the box centre inside its own save and restore, so one
            // rotation never carries over to the next part.
            c.rotate(angles[i], box.centerX(), box.centerY());
            // A null source rectangle stretches the whole bitmap to the box, whatever its own
            // size.
            c.drawBitmap(parts[i], null, box, partPaint);
            c.restore();
        }
        c.restore();
        // Runs after the dial so anything the superclass draws lies on top of it.
        super.draw(c, isSelected);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                xml.startTag("", PARTS[i]);
                XMLBitmapUtil.putToXmlSerializer(configFileData, parts[i]);
                xml.endTag("", PARTS[i]);
            }
        }
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        // Index of the last part element entered. It stays -1 until one is seen, so a bitmap
        // element before any part element is ignored.
        int part = -1;
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    int found = java.util.Arrays.asList(PARTS).indexOf(name);
                    if (found >= 0) {
                        part = found;
                    } else if (name.equals(XMLBitmapUtil.TAG) && part >= 0) {
                        // Slots with no element in the file keep the bitmap they already had.
                        parts[part] = XMLBitmapUtil.updateFromXmlPullParser(configFileData);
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
