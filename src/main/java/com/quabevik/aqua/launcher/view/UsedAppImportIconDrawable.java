/*
 * Draws its loaded icon or error icon, then writes two message blocks centred over it: white lines
 * from one string resource, then an underlined gray line from another. The first message is split
 * at newlines once in init, and both blocks are wrapped to the bounds width on every draw. A
 * missing load result always ends in the error icon, because handleNoResult drops any error cause.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UsedAppImportIconDrawable extends ResizableIconDrawable {
    
	private Context context;
	private Paint textPaint;
    private String text;
    private String underlineText;
    
    /**
     * Text size in pixels, also used as the line height when spacing lines.
     */
    private int fontSize = 0;
    private int spaceSize = 0;
    
    private List<String> strList;
    private List<String> underlineStrList;
    
    public UsedAppImportIconDrawable(String uri) {
        super(uri);
        init();
    }
    
    public UsedAppImportIconDrawable(String uri, boolean useAsyncLoading) {
    	super(uri, useAsyncLoading);
    	init();
    }

    /**
     * Runs after the superclass constructor, which has already asked the loader for the icon size.
     */
    private void init() {
    	strList = new ArrayList<String>();
        underlineStrList = new ArrayList<String>();
        
        context = LauncherApplication.getInstance();
        text = context.getResources().getString(R.string.unmatching_item_auto_classify_message);
        underlineText = context.getResources().getString(R.string.unmatching_item_auto_classify_go_message);
        
        // sizes in pixels
        Resources resources = context.getResources();
        fontSize = resources.getDimensionPixelSize(R.dimen.infobadge_text_size);
        spaceSize = resources.getDimensionPixelSize(R.dimen.unmatching_item_auto_classify_icon_message_space);
        
        textPaint = new Paint();
        Typeface typeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setUnderlineText(false);
        
        // split message into lines
        strList.clear();
        underlineStrList.clear();

        // StringTokenizer skips empty tokens, so "a\n\nb" gives two lines, not three.
        StringTokenizer strToken = new StringTokenizer(text, "\n");
        while(strToken.hasMoreTokens())
        {
            strList.add(strToken.nextToken());
        }
        // The underline markup tags are stripped from the text; draw underlines the whole line
        // through the paint instead.
        underlineStrList.add(underlineText.replace("<u>", "").replace("</u>", ""));
    }
    
    
    @Override
    protected int getErrorDrawableResId() {
        return R.drawable.ic_resicon_error;
    }
    
    @Override
    protected void onErrorOccurred(Throwable errorCause) {
    }
    
    /**
     * Returning null drops the error cause, so a missing result goes to the error icon without
     * onErrorOccurred being called.
     */
    @Override
    protected Throwable handleNoResult(Throwable errorCause) {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        Rect bounds = getBounds();
        Rect boundsText = new Rect();
        canvas.save();
        // Wrapping is recomputed on every draw, so it follows the current bounds width.
        List<String> lineChangedText = getLineChangedText(strList, bounds.right - bounds.left);
        List<String> underlineLineChangedText = getLineChangedText(underlineStrList, bounds.right - bounds.left);
        
        // text indent center
        int xCenter = (bounds.right - bounds.left) / 2;
        // Centres only the first block, counting fontSize per line and no spacing: a 200 px high
        // icon with a 20 px font and 3 lines gives (200 - 60) / 2 = 70.
        int yCenter = (bounds.bottom - bounds.top - fontSize*lineChangedText.size()) / 2;

        int yStart = 0;
        for (String text : lineChangedText) {
            textPaint.getTextBounds(text, 0, text.length(), boundsText);
            // drawText takes a baseline y, so half the measured text height is subtracted to
            // centre each line on its slot.
            canvas.drawText(text, (xCenter-boundsText.width()/2), (yCenter-boundsText.height()/2) + yStart, textPaint);
            yStart += fontSize+spaceSize;
        }
        
        // Adds one more font-height gap between the white block and the underlined block.
        yStart += fontSize;
        textPaint.setUnderlineText(true);
        textPaint.setColor(context.getResources().getColor(R.color.gray_8a8a8a));
        for (String text : underlineLineChangedText) {
            textPaint.getTextBounds(text, 0, text.length(), boundsText);
            canvas.drawText(text, (xCenter-boundsText.width()/2), (yCenter-boundsText.height()/2) + yStart, textPaint);
            yStart += fontSize+spaceSize;
        }
        // The paint is reset so the next draw starts with white, non-underlined text.
        textPaint.setUnderlineText(false);
        textPaint.setColor(Color.WHITE);
        canvas.restore();
    }
    
    /**
     * breakText with measureForwards true returns how many characters fit in the width; the loop
     * keeps cutting off that prefix, even mid-word. If not even one character fits, the count is 0
     * and the rest of that string is dropped, so a width of 0 gives no lines.
     */
    private List<String> getLineChangedText(List<String> strList, int width) {
    	List<String> lineChangedText = new ArrayList<String>();
    	
        for (String str : strList) {
            while (true) {
                // number of characters that fit in the width
                int count = textPaint.breakText(str, true, (float)width, null);
                if (count > 0) {
                    String aText = str.substring(0, count);
                    lineChangedText.add(aText);
                    str = str.substring(count);
                } else {
                    break;
                }
            } 
        }
        
        return lineChangedText;
    }
}
