/*
 * Draws the base icon, then overlays a centred block of white message lines and, below it, a grey
 * underlined line, each wrapped to the drawable's width. The constructor loads both strings and
 * text metrics from resources, splits the message at newlines and strips underline tags from the
 * second text. draw wraps both lists again on each call.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UnmatchingItemDrawable extends AsyncIconDrawable {
    public Context context = LauncherApplication.getInstance2();
    public Paint textPaint;
    public String message;
    public String goMessage;
    public List<String> messageLines;
    public List<String> goLines;
    public int textSize = 0;
    public int lineSpacing = 0;

    /**
     * Loading is enabled and no load parameter is passed to the base class.
     */
    public UnmatchingItemDrawable(String source) {
        super(source, true, null);

        message = context.getResources().getString(R.string.unmatching_item_auto_classify_message);
        goMessage = context.getResources().getString(R.string.unmatching_item_auto_classify_go_message);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.infobadge_text_size);
        lineSpacing = context.getResources().getDimensionPixelSize(R.dimen.unmatching_item_auto_classify_icon_message_space);
        messageLines = new ArrayList<String>();
        goLines = new ArrayList<String>();

        textPaint = new Paint();
        Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setUnderlineText(false);

        messageLines.clear();
        goLines.clear();

        // StringTokenizer skips empty tokens, so consecutive newlines do not produce blank lines.
        StringTokenizer token = new StringTokenizer(message, "\n");
        while (token.hasMoreTokens()) {
            messageLines.add(token.nextToken());
        }

        // The underline markup is stripped and the underline is drawn through the paint flag in
        // draw instead.
        String goText = goMessage.replace("<u>", "");
        goText = goText.replace("</u>", "");
        goLines.add(goText);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect drawableBounds = getBounds();
        Rect textBounds = new Rect();

        canvas.save();

        // Wrapping is redone on every draw because the bounds may have changed since the last one.
        List<String> wrappedMessageLines = wrapTextLines(messageLines, drawableBounds.right - drawableBounds.left);
        List<String> wrappedGoLines = wrapTextLines(goLines, drawableBounds.right - drawableBounds.left);

        // Only the message lines count towards the height used for vertical centring; line spacing
        // and the underlined lines are not included.
        int heightOfAll = textSize * wrappedMessageLines.size();

        // Centre point is taken from the bounds width and height only, without adding bounds.left
        // or bounds.top.
        int left = (drawableBounds.right - drawableBounds.left) / 2;
        int top  = (drawableBounds.bottom - drawableBounds.top - heightOfAll) / 2;
        int index = 0;

        for (String line : wrappedMessageLines) {
            textPaint.getTextBounds(line, 0, line.length(), textBounds);
            // Each line is centred on the centre point using its measured width. Baselines step by
            // textSize plus lineSpacing; with 20 and 4 they fall at offsets 0, 24 and 48.
            canvas.drawText(line, left - textBounds.width() / 2, top - textBounds.height() / 2 + index, textPaint);
            index = index + textSize + lineSpacing;
        }
        // One extra text height of gap separates the message from the underlined line.
        index += textSize;
        textPaint.setUnderlineText(true);
        textPaint.setColor(context.getResources().getColor(R.color.gray_8a8a8a));

        for (String line : wrappedGoLines) {
            textPaint.getTextBounds(line, 0, line.length(), textBounds);
            canvas.drawText(line, left - textBounds.width() / 2, top - textBounds.height() / 2 + index, textPaint);
            index = index + textSize + lineSpacing;
        }

        // The paint is set back to the message style so the next draw starts white and not
        // underlined.
        textPaint.setUnderlineText(false);
        textPaint.setColor(Color.WHITE);

        canvas.restore();
    }

    /**
     * breakText gives how many characters fit in widthPx, and each line is cut there repeatedly.
     * Example: if 4 characters fit, "abcdef" becomes "abcd" and "ef". An empty line, or a width
     * too narrow for one character, yields 0 and ends that line.
     */
    public final List<String> wrapTextLines(List<String> lines, int widthPx) {
        List<String> wrapped = new ArrayList<String>();
        for (String line : lines) {
            while (true) {
                int width = textPaint.breakText(line, true, widthPx, null);
                if (width <= 0) {
                    break;
                } else {
                    wrapped.add(line.substring(0, width));
                }
                line = line.substring(width);
            }
        }
        return wrapped;
    }

    @Override
    public Throwable filterException(Throwable exception) {
        return null;
    }

    @Override
    public void onLoadError(Throwable exception) {
    }

    @Override
    public int getDefaultResId() {
        return R.drawable.ic_resicon_error;
    }
}
