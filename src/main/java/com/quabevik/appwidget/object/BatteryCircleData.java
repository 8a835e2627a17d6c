/*
 * Renders a circular battery gauge as an image element. Each draw paints a full background ring
 * and a partial gauge arc onto a temporary bitmap, lends that bitmap to the ImageData superclass
 * while the superclass draw runs, then clears and recycles it. The arc's sweep follows the battery
 * level read from AppWidgetHelper on every draw. The colour, alpha, radius and border of each ring
 * are saved as attributes of a BatteryCircleData element, with the superclass state nested inside
 * it, and the pull parser reads them back. initialize must run before draw, because it creates the
 * Paint that draw reuses and that deleteResource drops again.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class BatteryCircleData extends ImageData {

    public static final String TAG = "BatteryCircleData";
    /**
     * Name of the superclass element that putToXmlSerializer nests inside this one;
     * updateFromXmlPullParser hands that element to the superclass parser.
     */
    private static final String SUPER_TAG = BatteryCircleData.class.getSuperclass().getSimpleName();

    private static final boolean DEBUG = false;

    public static final float MAX_WIDTH = 2 * 320.0f;    //最大ウィジットの幅
    public static final float MAX_HEIGHT = 2 * 320.0f;    //最大ウィジットの高さ

    /**
     * Half the side of the drawing bitmap: (int)(640 * 0.625) = 400. So MAX_RADIUS and MAX_BORDER
     * are both 200, and the bitmap is 400 * 2 + 2 * 3 = 806 pixels square.
     */
    private static final int SIZE = (int) (MAX_WIDTH * 0.625f);

    public static final int MAX_RADIUS = (int)(SIZE * 0.5f);
    public static final int MAX_BORDER = (int)(SIZE * 0.5f);

    /**
     * Radius of the blur mask; the bitmap is widened by this much on every side so the blurred
     * outer edge of the ring is not clipped.
     */
    private static final int BLUR = 3;

    private Paint batteryPaint;
    /**
     * Defaults: with SIZE 400, both radii start at 160 and both borders at 200.
     */
    private int bgColor = 0xFF404141;
    /**
     * Background alpha; the XML attribute names also use the "gb" spelling, and the parser must
     * match them exactly.
     */
    private int gbAlpha = 0xFF;
    private int bgRadius = (int) (SIZE * 0.4f);
    private int bgBorder = (int) (SIZE * 0.5f);
    private int gaugeColor = 0xFF3792B4;
    private int gaugeAlpha = 0xFF;
    private int gaugeRadius = (int) (SIZE * 0.4f);
    private int gaugeBorder = (int) (SIZE * 0.5f);

    @Override
    public void deleteResource() {
        super.deleteResource();

        batteryPaint = null;
    }

    /**
     * The bitmap is rebuilt on every call, so a setter's change shows on the next draw with no
     * extra invalidation.
     */
    @Override
    public void draw(Canvas canvas, boolean thumbnail) {

        // the circles are drawn onto a temporary bitmap with a margin for the blur
        Bitmap bitmap = Bitmap.createBitmap(SIZE * 2 + 2 * BLUR, SIZE * 2 + 2 * BLUR, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Set through the superclass because this class's own setBitmap ignores every call.
        super.setBitmap(bitmap);
        super.getBitmap().eraseColor(0x00FFFFFF);
        RectF rectF = new RectF();
        batteryPaint.setAlpha(gbAlpha);
        batteryPaint.setStyle(Paint.Style.STROKE);
        batteryPaint.setMaskFilter(new BlurMaskFilter(BLUR, BlurMaskFilter.Blur.NORMAL));
        batteryPaint.setColor(bgColor);
        // Alpha has to follow setColor, since setColor replaces the paint's alpha with the
        // colour's own alpha byte.
        batteryPaint.setAlpha(gbAlpha);
        // Stroke width is twice the gap between border and radius, never below 2; with the
        // defaults it is 2 * (200 - 160) = 80.
        float offW = Math.max( 2.0f * (bgBorder - bgRadius) , 2.0f);
        batteryPaint.setStrokeWidth(offW);
        // Halved so the rectangle can be inset by half a stroke, which keeps the stroke's outer
        // edge on the border circle.
        offW /= 2f;
        // Centred on SIZE + BLUR = 403, the bitmap centre, with a half-side of 2 * border minus
        // half the stroke: 400 - 40 = 360. That gives 43 for left and top and 763 for right and
        // bottom, so with the defaults the ring spans radius 320 to 400, that is 2 * radius to 2 *
        // border.
        rectF.set( 0f + (SIZE+BLUR-bgBorder*2)+offW, 0f + (SIZE+BLUR-bgBorder*2)+offW, 0f + (SIZE+BLUR+bgBorder*2)-offW, 0f + (SIZE+BLUR+bgBorder*2)-offW);
        // With useCenter false and a STROKE style this draws a plain ring rather than a wedge.
        bitmapCanvas.drawArc(rectF, 0, 360, false, batteryPaint);

        batteryPaint.setColor(gaugeColor);
        batteryPaint.setAlpha(gaugeAlpha);
        offW = Math.max( 2.0f * (gaugeBorder - gaugeRadius ) , 2.0f );
        batteryPaint.setStrokeWidth(offW);
        offW /= 2f;
        AppWidgetHelper awh = AppWidgetHelper.getInstance(getContext());
        rectF.set(0f + (SIZE+BLUR-gaugeBorder*2)+offW, 0f + (SIZE+BLUR-gaugeBorder*2)+offW, 0f + (SIZE+BLUR+gaugeBorder*2)-offW, 0f + (SIZE+BLUR+gaugeBorder*2)-offW);
        // Starts at 12 o'clock (-90 degrees) and sweeps counter-clockwise by the level's share of
        // 360. For a level of 45 the sweep is -360 * 45 / 100 = -162 degrees.
        bitmapCanvas.drawArc(rectF, -90, -360*awh.getBatteryLevel()/100 , false, batteryPaint);
        super.draw(canvas, thumbnail);

        // Cleared before recycling so the superclass is not left holding a recycled bitmap between
        // draws.
        super.setBitmap(null);
        bitmap.recycle();
    }

    /**
     * Ignores every argument; only draw sets the bitmap, through super.setBitmap.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {

    }


    public int getBgAlpha() {
        return gbAlpha;
    }

    public int getMaxBgBorder() {
        return MAX_BORDER;
    }

    public int getBgBorder() {
        return bgBorder;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getMaxBgRadius() {
        return MAX_RADIUS;
    }

    public int getBgRadius() {
        return bgRadius;
    }

    public int getGaugeAlpha() {
        return gaugeAlpha;
    }

    public int getMaxGaugeBorder() {
        return MAX_BORDER;
    }

    public int getGaugeBorder() {
        return gaugeBorder;
    }

    public int getGaugeColor() {
        return gaugeColor;
    }

    public int getMaxGaugeRadius() {
        return MAX_RADIUS;
    }

    public int getGaugeRadius() {
        return gaugeRadius;
    }

    /**
     * Both limits are 640, so returning MAX_WIDTH here gives the same value as MAX_HEIGHT.
     */
    @Override
    public float getMaxHeight() {
        return MAX_WIDTH;
    }

    @Override
    public float getMaxWidth() {
        return MAX_HEIGHT;
    }

    /**
     * Creates the anti-aliased Paint that draw reuses for both circles, and sets the name from two
     * string resources.
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setName(R.string.battery, R.string.battery_circle);
        batteryPaint = new Paint();
        batteryPaint.setAntiAlias(true);
    }

    /**
     * Writes the ring values as attributes, then nests the superclass element before closing this
     * one. The attribute names must stay in step with the keys in updateFromXmlPullParser.
     */
    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);

        xml.attribute("", "gbColor", String.valueOf(bgColor));
        xml.attribute("", "gbAlpha", String.valueOf(gbAlpha));
        xml.attribute("", "gbRadius", String.valueOf(bgRadius));
        xml.attribute("", "gbBorder", String.valueOf(bgBorder));
        xml.attribute("", "gaugeColor", String.valueOf(gaugeColor));
        xml.attribute("", "gaugeAlpha", String.valueOf(gaugeAlpha));
        xml.attribute("", "gaugeRadius", String.valueOf(gaugeRadius));
        xml.attribute("", "gaugeBorder", String.valueOf(gaugeBorder));

        // The superclass bitmap is cleared while the superclass writes its element and restored
        // afterwards. Because draw already resets it to null, it is usually null here.
        Bitmap backupBitmap = super.getBitmap();
        super.setBitmap(null);
        super.putToXmlSerializer(configFileData);
        super.setBitmap(backupBitmap);

        xml.endTag("", TAG);
    }

    public void setBgAlpha(int gbAlpha) {
        this.gbAlpha = gbAlpha;
    }

    public void setBgBorder(int bgBorder) {
        this.bgBorder = bgBorder;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgRadius(int bgRadius) {
        this.bgRadius = bgRadius;
    }

    public void setGaugeAlpha(int gaugeAlpha) {
        this.gaugeAlpha = gaugeAlpha;
    }

    public void setGaugeBorder(int gaugeBorder) {
        this.gaugeBorder = gaugeBorder;
    }

    public void setGaugeColor(int gaugeColor) {
        this.gaugeColor = gaugeColor;
    }

    public void setGaugeRadius(int gaugeRadius) {
        this.gaugeRadius = gaugeRadius;
    }

    /**
     * Reads from the parser's current event up to this element's end tag. It takes values from the
     * opening tag's attributes, passes the nested superclass element to the superclass parser and
     * ignores unknown attributes.
     */
    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();

        // A non-numeric value makes Integer.valueOf throw NumberFormatException, which the empty
        // catch swallows; parsing ends, and the fields already set keep their new values.
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        if (tagName.equals(BatteryCircleData.TAG)) {
                            int count = xpp.getAttributeCount();
                            for (int i = 0 ; i < count ; ++i) {
                                String key = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if(key.equals("gbColor")) {
                                    setBgColor(Integer.valueOf(value));
                                } else if(key.equals("gbAlpha")) {
                                    setBgAlpha(Integer.valueOf(value));
                                } else if(key.equals("gbRadius")) {
                                    setBgRadius(Integer.valueOf(value));
                                } else if(key.equals("gbBorder")) {
                                    setBgBorder(Integer.valueOf(value));
                                } else if(key.equals("gaugeColor")) {
                                    setGaugeColor(Integer.valueOf(value));
                                } else if(key.equals("gaugeAlpha")) {
                                    setGaugeAlpha(Integer.valueOf(value));
                                } else if(key.equals("gaugeRadius")) {
                                    setGaugeRadius(Integer.valueOf(value));
                                } else if(key.equals("gaugeBorder")) {
                                    setGaugeBorder(Integer.valueOf(value));
                                }
                            }

                        } else if(tagName.equals(SUPER_TAG)) {
                            super.updateFromXmlPullParser(configFileData);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        // Returning here leaves the parser on this element's end tag for the
                        // caller.
                        if (tagName.equals(TAG))
                            return;
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

}
