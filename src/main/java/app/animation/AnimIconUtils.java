/*
 * Static helpers used by the animated icon code for building strings, drawing a drawable and
 * looking up a particle value. Each method stands alone. The builder methods append to a
 * StringBuilder the caller supplies and return its whole content, so any text already in the
 * builder is kept.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quabevik.aqua.launcher.app.toucheffect.ParticleOption;
import com.quabevik.aqua.launcher.app.toucheffect.ParticleOptionXml;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Objects;

public final class AnimIconUtils {

    @NonNull
    public static String readName(@NonNull final JsonReader reader) throws IOException {
        // requireNonNull turns a null name from the reader into a NullPointerException instead of
        // returning null.
        return Objects.requireNonNull(reader.nextName());
    }

    @NonNull
    public static StringBuilder newConcat(@NonNull final String a, @NonNull final String b) {
        return new StringBuilder().append(a).append(b);
    }

    //region concat
    @NonNull
    public static String concatFragment(@NonNull final String prefix, @NonNull final Fragment fragment, @NonNull final String suffix) {
        return prefix + fragment + suffix;
    }

    @NonNull
    public static String concatObject(@NonNull final String prefix, @NonNull final Object suffix) {
        return (prefix + suffix).toString();
    }

    @NonNull
    public static String concatFour(@NonNull final String a, @NonNull final String b, @NonNull final String c, @NonNull final String d) {
        return a + b + c + d;
    }

    @NonNull
    public static String concatType(@NonNull final String prefix, @NonNull final Type suffix) {
        return prefix + suffix;
    }
    //endregion

    @NonNull
    public static String appendSimpleNames(@NonNull final Class<?> clazz, @NonNull final StringBuilder builder, @NonNull final String before, @NonNull String after) {
        // Writes the simple name twice, first before the before text and then before the after
        // text; for a class Foo with "<" and ">" a fresh builder yields "Foo<Foo>".
        builder.append(clazz.getSimpleName());
        builder.append(before);
        builder.append(clazz.getSimpleName());
        builder.append(after);
        return builder.toString();
    }

    @NonNull
    public static String appendIntAndString(@NonNull final StringBuilder builder, final int anInt, @NonNull final String string) {
        // Returns everything in the builder, not just what was appended; a builder holding "x"
        // with 3 and "px" gives "x3px".
        builder.append(anInt);
        builder.append(string);
        return builder.toString();
    }

    public static void appendClassName(@NonNull final Class<?> clazz, @NonNull final StringBuilder builder, @NonNull final String suffix) {
        // Uses the fully qualified name, unlike appendSimpleNames, and returns nothing, so the
        // caller reads the builder afterwards.
        builder.append(clazz.getName());
        builder.append(suffix);
    }

    public static void drawScaledDrawable(int exonAnimationStartY, int exonAnimationHeight, @NonNull Drawable drawable, int exonAnimationStartX, int exonAnimationUnitWidth, int exonAnimationEndX, @NonNull final Canvas canvas) {
        // The bounds are left startX, top the unit-width argument, right endX and bottom startY
        // plus height; the drawable is then drawn onto the canvas at those bounds.
        drawable.setBounds(exonAnimationStartX, exonAnimationUnitWidth, exonAnimationEndX, exonAnimationStartY + exonAnimationHeight);
        drawable.draw(canvas);
    }

    public static float getParticleValue(final ParticleOption particleOption, final ParticleOptionXml particleOptionXml) {
        // Looks up the XML option that has the same name as the given option and returns that
        // entry's current value.
        return particleOptionXml.getParticleOption(particleOption.getName()).getCurValue();
    }
}
