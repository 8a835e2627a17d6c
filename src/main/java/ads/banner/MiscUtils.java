/*
 * Static helpers with no shared state. They cover integer arithmetic, string and StringBuilder
 * concatenation, locale-dependent lowercasing with Kotlin null checks, a fixed coroutine
 * main-dispatcher factory list, a protobuf Type merge, a SharedPreferences write and a view alpha
 * animation.
 */
package ads.banner;

import android.content.SharedPreferences;
import android.view.View;

import app.typesystem.TypeMarker;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import kotlin.jvm.internal.Intrinsics;

public final class MiscUtils {
    /**
     * Integer division truncates toward zero after the product: value 7, multiplier 3, divisor 2,
     * offset 1 gives 21 / 2 = 10, plus 1 = 11. A zero divisor throws ArithmeticException and large
     * products wrap silently.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return (value * multiplier) / divisor + offset;
    }

    /**
     * Example: "a" has hash code 97, so offset 1 and factor 31 give 98 * 31 = 3038; int overflow
     * wraps.
     */
    public static int hashMix(String text, int offset, int factor) {
        return (offset + text.hashCode()) * factor;
    }

    /**
     * Returns the builder's whole contents, so any text already in it comes before the name;
     * getName gives binary names such as Outer$Inner for nested classes.
     */
    public static String appendClassName(Class<?> cls, StringBuilder builder) {
        builder.append(cls.getName());
        return builder.toString();
    }

    public static String concatWithChar(String prefix, char separator, String suffix) {
        return prefix + separator + suffix;
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String toLowerLocale(String localeMessage, String text, String resultMessage) {
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, localeMessage);
        String lowerCase = text.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, resultMessage);
        return lowerCase;
    }

    public static String appendChar(StringBuilder builder, String text, char suffix) {
        builder.append(text);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderWithObj(String prefix, TypeMarker marker, String suffix) {
        return new StringBuilder().append(prefix).append(marker).append(suffix);
    }

    /**
     * Always yields an iterator over exactly one AndroidDispatcherFactory; any Throwable while
     * creating it is rethrown as ServiceConfigurationError, the error type ServiceLoader iteration
     * uses.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }

    /**
     * The builder starts as a copy of type and merges other's fields over it, so the result is a
     * new message and neither argument changes.
     */
    public static ProtoBuf.Type mergeTypes(ProtoBuf.Type type, ProtoBuf.Type other) {
        ProtoBuf.Type.Builder newBuilder = ProtoBuf.Type.newBuilder(type);
        newBuilder.mergeFrom(other);
        return newBuilder.build();
    }

    public static void putStringPref(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        edit.apply();
    }

    public static void fadeView(View view, float alpha) {
        // Animates from the view's current alpha to the target with the default duration; start
        // returns without waiting.
        view.animate().alpha(alpha).start();
    }
}
