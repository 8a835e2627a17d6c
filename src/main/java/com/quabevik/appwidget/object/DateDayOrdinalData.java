/*
 * Draws the day of the month as an entry chosen from the daysOrdinal string array, and saves only
 * the superclass state in the widget configuration XML. initialize loads the array and draw
 * selects from it by day. Saving and loading wrap TextData's own output in an element named after
 * this class, which has no attributes.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DateDayOrdinalData extends TextData {
    public static final String TAG = DateDayOrdinalData.class.getSimpleName();
    private final static String SUPER_TAG = DateDayOrdinalData.class.getSuperclass().getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Filled only in initialize, so initialize has to run before draw; until then it is null.
     */
    private String[] dayString;


    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setName(R.string.date, R.string.day);

        dayString = context.getResources().getStringArray(R.array.daysOrdinal);
    }

    @Override
    public void deleteResource() {
        super.deleteResource();
    }

	@Override
    public void draw(Canvas canvas, boolean forPreview) {
        Calendar cal = (forPreview) ? Const.CALENDAR_FOR_PREVIEW : Calendar.getInstance();
        // Days run from 1 to 31 but array indices start at 0: day 1 reads entry 0 and day 31 reads
        // entry 30, so the resource needs at least 31 entries.
        setText(dayString[cal.get(Calendar.DAY_OF_MONTH)-1]);
        super.draw(canvas, forPreview);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer serializer = configFileData.getXmlSerializer();
        serializer.startTag("", TAG);
        // The superclass is saved with an empty text, keeping the drawn day out of the file until
        // draw sets it again.
        this.setText("");
        super.putToXmlSerializer(configFileData);
        serializer.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser parser = configFileData.getXmlParser();
        // Reading stops at this class's end tag; any exception ends it silently.
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals(TAG)) {
                            // no attributes of its own
                        } else if (tag.equals(SUPER_TAG)) {
                            super.updateFromXmlPullParser(configFileData);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(TAG)) {
                            return;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        }
    }
}
