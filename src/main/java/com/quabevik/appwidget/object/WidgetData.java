package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * One widget: a name and its objects in drawing order. The background is always the first object
 * and gives the widget its width and height. One object may hold the editor's focus.
 */
public class WidgetData {
    public static final String TAG = WidgetData.class.getSimpleName();

    private String name = "";
    private final List<AbsObjectData> dataList = new ArrayList<>();
    private BackgroundData background;
    private AbsObjectData focusData;

    public WidgetData(Context context) {
        BackgroundData bg = new BackgroundData();
        bg.initialize(context);
        setBackground(bg);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BackgroundData getBackground() {
        return background;
    }

    /** Replaces the background, which stays the first object. */
    public void setBackground(BackgroundData backgroundData) {
        if (background != null) {
            dataList.remove(background);
        }
        background = backgroundData;
        dataList.add(0, backgroundData);
    }

    public float getWidth() {
        return background.getWidth();
    }

    public void setWidth(float width) {
        background.setWidth(width);
    }

    public float getHeight() {
        return background.getHeight();
    }

    public void setHeight(float height) {
        background.setHeight(height);
    }

    public void addData(AbsObjectData data) {
        dataList.add(data);
    }

    public void removeData(AbsObjectData data) {
        dataList.remove(data);
        if (focusData == data) {
            focusData = null;
        }
    }

    public int getDataCount() {
        return dataList.size();
    }

    public AbsObjectData getDataAt(int index) {
        return dataList.get(index);
    }

    public int getDataIndex(AbsObjectData data) {
        return dataList.indexOf(data);
    }

    /** Puts newData at index in place of oldData. */
    /**
     * Moves data to index in the drawing order; objects later in the list are drawn on top.
     */
    public void changeDepth(AbsObjectData data, int index) {
        dataList.remove(data);
        dataList.add(index, data);
    }

    public void changeDataAt(AbsObjectData oldData, AbsObjectData newData, int index) {
        dataList.remove(oldData);
        dataList.add(index, newData);
        if (focusData == oldData) {
            focusData = newData;
        }
    }

    /** The objects that are of the given type, in drawing order. */
    public <T> List<T> data(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (AbsObjectData d : dataList) {
            if (type.isInstance(d)) {
                result.add(type.cast(d));
            }
        }
        return result;
    }

    public AbsObjectData getFocusData() {
        return focusData;
    }

    public void setFocusData(AbsObjectData focusData) {
        this.focusData = focusData;
    }

    /** A widget holding a search bar, camera search or voice search works as a search widget. */
    public boolean hasSearchWidget() {
        for (AbsObjectData d : dataList) {
            if (d instanceof SearchBarData || d instanceof CameraSearchData || d instanceof VoiceSearchData) {
                return true;
            }
        }
        return false;
    }

    public void deleteResorce() {
        for (AbsObjectData d : dataList) {
            d.deleteResource();
        }
    }

    /** Writes the widget element: the background first, then every other object in order. */
    /**
     * The widget drawn into a bitmap of its size, as a preview: every object in drawing order,
     * with preview values (the preview calendar) and no editor focus.
     */
    public Bitmap createPreViewBitmap() {
        Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (AbsObjectData data : dataList) {
            data.draw(canvas, true);
        }
        return bitmap;
    }

    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "name", name);
        for (AbsObjectData d : dataList) {
            d.putToXmlSerializer(configFileData);
        }
        xml.endTag("", TAG);
    }
}
