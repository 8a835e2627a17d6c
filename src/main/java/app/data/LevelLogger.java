/*
 * Combines three jobs that share the single level field. The static log methods forward to
 * android.util.Log only when the shared logger's level is at or below a per-method threshold. trim
 * collapses repeated runs in a stack trace, using level as the most copies kept of each run. parse
 * reads a flat list of numbers into a GradientColor, using level as the colour stop count, then
 * applies any trailing opacity stops.
 */
package app.data;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.airbnb.lottie.model.content.GradientColor;
import level.LevelSource;
import parse.JsonValueParser;
import trace.TraceTrimmer;

public class LevelLogger implements JsonValueParser, TraceTrimmer, LevelSource {

    public static final LevelLogger defaultLogger = new LevelLogger(2);

    /**
     * Starts as the shared level-2 instance, which lets info, warn and error through; replacing it
     * changes filtering for every static log call.
     */
    public static LevelLogger logger = LevelLogger.defaultLogger;

    public int level;

    public LevelLogger() {
        // -1 marks the stop count as unknown; the first parse sets it from the data, and later
        // parses on this instance reuse it.
        this.level = -1;
    }

    public static void logError(String tag, String message) {
        if (message == null) {
            message = "";
        }
        // Thresholds rise with severity: errors pass up to level 4, warnings up to 3 and info up
        // to 2. A null message is logged as empty text.
        if (logger.level <= 4) {
            Log.e(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logger.level <= 2) {
            Log.i(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (message == null) {
            message = "";
        }
        if (logger.level <= 3) {
            Log.w(tag, message);
        }
    }

    @Override
    public void reset() {
    }

    // Collapses repeated runs of frames, keeping at most `level` copies of each run.
    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTraceElementArr) {
        int maxRepetitions = this.level;
        // Maps each frame to the index where it was last seen. A repeat at distance d marks a
        // candidate run of length d starting at that earlier index.
        HashMap hashMap = new HashMap();
        int repetitions = 1;
        StackTraceElement[] stackTraceElementArr2 = new StackTraceElement[stackTraceElementArr.length];
        int index = 0;
        int count = 0;
        while (index < stackTraceElementArr.length) {
            StackTraceElement stackTraceElement = stackTraceElementArr[index];
            Integer previous = (Integer) hashMap.get(stackTraceElement);
            int nextIndex = index;
            boolean repeated = false;
            if (previous != null) {
                int previousIndex = previous.intValue();
                int runLength = index - previousIndex;
                // The candidate run must fit inside the remaining frames and match the earlier run
                // element by element.
                repeated = index + runLength <= stackTraceElementArr.length;
                for (int k = 0; repeated && k < runLength; k++) {
                    if (!stackTraceElementArr[previousIndex + k].equals(stackTraceElementArr[index + k])) {
                        repeated = false;
                    }
                }
                if (repeated) {
                    // Example with level 2 and frames A B A B A B C: the first A B is kept as
                    // usual and the second is copied as repetition 2. The third is skipped, giving
                    // A B A B C.
                    if (repetitions < maxRepetitions) {
                        System.arraycopy(stackTraceElementArr, index, stackTraceElementArr2, count, runLength);
                        count += runLength;
                        repetitions++;
                    }
                    // The loop resumes after the run whether it was copied or skipped.
                    nextIndex = index + runLength - 1;
                }
            }
            if (!repeated) {
                stackTraceElementArr2[count] = stackTraceElementArr[index];
                count++;
                repetitions = 1;
            }
            hashMap.put(stackTraceElement, Integer.valueOf(index));
            index = nextIndex + 1;
        }
        StackTraceElement[] stackTraceElementArr3 = new StackTraceElement[count];
        System.arraycopy(stackTraceElementArr2, 0, stackTraceElementArr3, 0, count);
        // When nothing was removed, the original array is returned.
        if (count < stackTraceElementArr.length) {
            return stackTraceElementArr3;
        }
        return stackTraceElementArr;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    // Values after the colour stops are (position, opacity) pairs applied to the colours' alpha.
    public void addOpacityStops(GradientColor gradient, List list) {
        // Opacity values start right after the level*4 colour values. With nothing beyond them,
        // every colour keeps the alpha 255 set in parse.
        int index = this.level * 4;
        if (list.size() <= index) {
            return;
        }
        int size = (list.size() - index) / 2;
        double[] positions = new double[size];
        double[] opacities = new double[size];
        int stop = 0;
        while (index < list.size()) {
            // level*4 is even, so even indexes are positions and odd ones opacities. With 2 colour
            // stops and 12 values, indexes 8 and 10 are positions and 9 and 11 are their
            // opacities.
            if (index % 2 == 0) {
                positions[stop] = ((Float) list.get(index)).floatValue();
            } else {
                opacities[stop] = ((Float) list.get(index)).floatValue();
                stop++;
            }
            index++;
        }
        // Each colour keeps its RGB and takes the opacity interpolated at its own stop position.
        for (int i = 0; i < gradient.getColors().length; i++) {
            int color = gradient.getColors()[i];
            gradient.getColors()[i] = Color.argb(opacityAt(gradient.getPositions()[i], positions, opacities), Color.red(color),
                    Color.green(color), Color.blue(color));
        }
    }

    public int opacityAt(double position, double[] positions, double[] opacities) {
        // Finds the first segment whose end reaches position and interpolates linearly, clamped to
        // that segment. A position past the last stop, or a single stop, takes the last opacity.
        // Positions 0 and 1 with opacities 0.2 and 1.0 give 0.6 at position 0.5, which is alpha
        // 153.
        for (int i = 1; i < positions.length; i++) {
            double start = positions[i - 1];
            double end = positions[i];
            if (positions[i] >= position) {
                double startOpacity = opacities[i - 1];
                // When neighbouring positions are equal, the end opacity is used instead of
                // dividing by zero.
                double progress = end > start ? (position - start) / (end - start) : 1.0d;
                progress = Math.max(0.0d, Math.min(1.0d, progress));
                return (int) (((((opacities[i] - startOpacity) * progress)
                        + startOpacity) * 255.0d));
            }
        }
        return (int) (opacities[opacities.length - 1] * 255.0d);
    }

    // Each colour stop is four values: position, red, green, blue.
    @Override
    public Object parse(JsonReader jsonReader, float scale) throws IOException {
        ArrayList arrayList = new ArrayList();
        boolean isArray = false;
        // Accepts either a bare run of numbers or one wrapped in an array.
        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
            isArray = true;
        }
        if (isArray) {
            jsonReader.beginArray();
        }
        while (jsonReader.hasNext()) {
            arrayList.add(Float.valueOf((float) jsonReader.nextDouble()));
        }
        if (isArray) {
            jsonReader.endArray();
        }
        if (this.level == -1) {
            this.level = arrayList.size() / 4;
        }
        int stopCount = this.level;
        float[] fArr = new float[stopCount];
        int[] iArr = new int[stopCount];
        int red = 0;
        int green = 0;
        // Red and green are held until the fourth value of each stop builds the opaque colour. For
        // example, the values 0.5, 1, 0, 0 give a stop at 0.5 with colour argb(255, 255, 0, 0).
        for (int i = 0; i < this.level * 4; i++) {
            int stop = i / 4;
            double value = ((Float) arrayList.get(i)).floatValue();
            switch (i % 4) {
                case 0:
                    fArr[stop] = (float) value;
                    break;
                case 1:
                    red = (int) (value * 255.0d);
                    break;
                case 2:
                    green = (int) (value * 255.0d);
                    break;
                case 3:
                    iArr[stop] = Color.argb(255, red, green, (int) (value * 255.0d));
                    break;
            }
        }
        GradientColor gradient = new GradientColor(fArr, iArr);
        addOpacityStops(gradient, arrayList);
        return gradient;
    }

    public LevelLogger(int level) {
        this.level = level;
    }
}
