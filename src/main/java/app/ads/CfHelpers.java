package app.ads;

import app.adsession.AdSessionBase;
import app.common.Checks;
import app.geometry.FloatPoint;
import app.omid.AdSessionConfig;
import app.omid.AdSessionImpl;
import app.parcel.ParcelableSerializer;
import app.parser.JsonValueParser;
import app.provider.ComponentCreator;
import app.provider.DependencyContainer;
import app.task.ArcStyleChangeListener;
import com.google.android.gms.tasks.Task;
import app.typesystem.CapturedTypeMarker;
import app.typesystem.SimpleTypeMarker;
import app.typesystem.TypeArgument;
import app.typesystem.TypeMarker;
import app.typesystem.TypeSystemContext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.quabevik.aqua.launcher.view.AsyncIconDrawable;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.iab.omid.library.yahoocorpjp.adsession.Owner;
import com.iab.omid.library.yahoocorpjp.publisher.AdSessionStatePublisher;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.Empty;

public class CfHelpers implements ArcStyleChangeListener, JsonValueParser, ComponentCreator {
    public static ExecutorService executor;

    public static final CfHelpers INSTANCE = new CfHelpers();

    public static final ArcStyleChangeListener STYLE_CHANGE_LISTENER = new CfHelpers();

    public static final Symbol LOCK_FAIL = new Symbol("LOCK_FAIL");

    public static final Symbol UNLOCK_FAIL = new Symbol("UNLOCK_FAIL");

    public static final Symbol LOCKED = new Symbol("LOCKED");

    public static final Symbol UNLOCKED = new Symbol("UNLOCKED");

    public static final Empty EMPTY_LOCKED = new Empty(LOCKED);

    public static final Empty EMPTY_UNLOCKED = new Empty(UNLOCKED);

    public static final CfHelpers SHARED = new CfHelpers();

    public static final ComponentCreator COMPONENT_CREATOR = new CfHelpers();

    /**
     * Zero-length arrays cannot be changed, so one shared instance serves every caller.
     */
    public static final int[] EMPTY_INTS = new int[0];

    public static final long[] EMPTY_LONGS = new long[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public CfHelpers() {
    }

    public CfHelpers(AdSessionImpl adSession) {
    }

    /**
     * The result has no padding or line breaks and uses only URL-safe characters, so it can be
     * embedded as is.
     */
    public static final String encodeUrlSafeBase64(byte[] bytes) {
        // 11 = URL_SAFE | NO_PADDING | NO_WRAP
        return Base64.encodeToString(bytes, 11);
    }

    /**
     * Only the first size entries are searched, and they must be sorted ascending. Returns a
     * match's index, or ~insertion point when absent. For {2, 5, 9} and target 6, low ends at 2
     * and the result is -3. Size 0 gives -1.
     */
    public static int binarySearchInts(int[] values, int size, int target) {
        int high = size - 1;
        int low = 0;

        while (low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) >>> 1. The unsigned shift
            // keeps the midpoint right even if the sum overflows.
            int mid = low + high >>> 1;
            int value = values[mid];
            if (value < target) {
                low = mid + 1;
            } else {
                if (value <= target) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return ~low;
    }

    /**
     * Same contract as binarySearchInts, for long values.
     */
    public static int binarySearchLongs(long[] values, int size, long target) {
        int high = size - 1;
        int low = 0;

        while (low <= high) {
            int mid = low + high >>> 1;
            long value = values[mid];
            if (value < target) {
                low = mid + 1;
            } else {
                if (value <= target) {
                    return mid;
                }

                high = mid - 1;
            }
        }

        return ~low;
    }

    /**
     * Casting null succeeds, so a null session still reaches the null check. At most one instance
     * per session is kept in publisher.b, and a repeat call or a finished session throws.
     */
    public static CfHelpers createAdEvents(AdSessionBase session) {
        AdSessionImpl adSession = (AdSessionImpl) session;
        Checks.checkNotNull(session, "AdSession is null");
        AdSessionStatePublisher publisher = adSession.publisher;
        if (publisher.b != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        return (CfHelpers) (publisher.b = new CfHelpers(adSession));
    }

    /**
     * Bitmap-backed drawables hand back their own bitmap, so changing it changes the drawable.
     * Others are rendered at intrinsic size, and createBitmap throws when that width or height is
     * zero or negative.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof ScaledBitmapDrawable) {
            bitmap = ((ScaledBitmapDrawable) drawable).bitmap;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (drawable instanceof AsyncIconDrawable) {
                // Refresh with lazy loading switched off, then restore the previous setting
                AsyncIconDrawable iconDrawable = (AsyncIconDrawable) drawable;
                boolean lazyLoad = iconDrawable.lazyLoad;
                iconDrawable.lazyLoad = false;
                iconDrawable.refresh();
                iconDrawable.lazyLoad = lazyLoad;
            }
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing, or the drawable renders into whatever bounds it
            // already had.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Allowed only for a natively owned session that has neither started nor finished, and only
     * once. The instance is kept in publisher.c.
     */
    public static CfHelpers createMediaEvents(AdSessionBase session) {
        AdSessionImpl adSession = (AdSessionImpl) session;
        Checks.checkNotNull(session, "AdSession is null");
        AdSessionConfig config = adSession.config;
        if (Owner.NATIVE != config.owner) {
            throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        }
        if (adSession.started) {
            throw new IllegalStateException("AdSession is started");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        AdSessionStatePublisher publisher = adSession.publisher;
        if (publisher.c != null) {
            throw new IllegalStateException("MediaEvents already exists for AdSession");
        }
        return (CfHelpers) (publisher.c = new CfHelpers(adSession));
    }

    /**
     * True when both are null or the same reference. Otherwise first.equals decides, and a null
     * first with a non-null second gives false.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == second || first != null && first.equals(second);
    }

    /**
     * Rounds up through the byte sizing: 10 ints is 40 bytes, which becomes 52, giving 13 ints.
     */
    public static int idealIntArraySize(int size) {
        return idealByteArraySize(size * 4) / 4;
    }

    /**
     * 10 longs is 80 bytes, which becomes 116, giving 14 longs after integer division.
     */
    public static int idealLongArraySize(int size) {
        return idealByteArraySize(size * 8) / 8;
    }

    /**
     * Locks the class, like submit. A shut-down or terminated pool is dropped here, so the next
     * submit builds a new one.
     */
    public static synchronized boolean isExecutorActive() {
        ExecutorService current = executor;
        if (current == null) {
            return false;
        }
        if (!current.isShutdown() && !current.isTerminated()) {
            return true;
        }
        executor = null;
        return false;
    }

    public static final jp.co.weltalin.cybevio.sso.fido.a_2 parseAssertionResponse(Intent data) {
        AuthenticatorAssertionResponse response = ParcelableSerializer.deserializeFromBytes(
                data.getByteArrayExtra("FIDO2_RESPONSE_EXTRA"), AuthenticatorAssertionResponse.CREATOR);
        String keyHandle = encodeUrlSafeBase64(response.a);
        String signature = encodeUrlSafeBase64(response.d);
        String authenticatorData = encodeUrlSafeBase64(response.c);
        String clientDataJson = encodeUrlSafeBase64(response.b);
        return new jp.co.weltalin.cybevio.sso.fido.a_2(keyHandle, signature, authenticatorData, clientDataJson);
    }

    /**
     * The cheap checks run first: argument count, nullability, captured-ness and constructor must
     * all match. A subtype hit then returns true. Otherwise each argument pair must agree on star
     * projection, and non-star pairs must also agree on variance and, recursively, on type.
     */
    public static final boolean simpleTypesEqual(TypeSystemContext context, SimpleTypeMarker first,
            SimpleTypeMarker second) {
        if (context.argumentsCount(first) == context.argumentsCount(second)
                && context.isNullableType(first) == context.isNullableType(second)
                && (context.asCapturedType(first) == null) == (context.asCapturedType(second) == null)
                && context.areEqualTypeConstructors(context.typeConstructor(first), context.typeConstructor(second))) {
            if (context.isSubtype(first, second)) {
                return true;
            } else {
                int count = context.argumentsCount(first);

                for (int index = 0; index < count; ++index) {
                    TypeArgument firstArgument = context.getArgument(first, index);
                    TypeArgument secondArgument = context.getArgument(second, index);
                    if (context.isStarProjection(firstArgument) != context.isStarProjection(secondArgument)) {
                        return false;
                    }

                    if (!context.isStarProjection(firstArgument)) {
                        if (context.getVariance(firstArgument) != context.getVariance(secondArgument)) {
                            return false;
                        }

                        TypeMarker firstType = context.getType(firstArgument);
                        TypeMarker secondType = context.getType(secondArgument);
                        if (!typesEqual(context, firstType, secondType)) {
                            return false;
                        }
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Identical references match at once. Two simple types go to simpleTypesEqual. Two captured
     * types need both projected and lower types to match, and any other mix is false.
     */
    public static final boolean typesEqual(TypeSystemContext context, TypeMarker first, TypeMarker second) {
        if (first == second) {
            return true;
        } else {
            SimpleTypeMarker firstSimple = context.asSimpleType(first);
            SimpleTypeMarker secondSimple = context.asSimpleType(second);
            if (firstSimple != null && secondSimple != null) {
                return simpleTypesEqual(context, firstSimple, secondSimple);
            } else {
                CapturedTypeMarker firstCaptured = context.asCapturedTypeOrNull(first);
                CapturedTypeMarker secondCaptured = context.asCapturedTypeOrNull(second);
                if (firstCaptured != null && secondCaptured != null) {
                    boolean equal;
                    label42:
                    {
                        if (simpleTypesEqual(context, context.getProjectedType(firstCaptured),
                                context.getProjectedType(secondCaptured))) {
                            SimpleTypeMarker firstLower = context.getLowerType(firstCaptured);
                            SimpleTypeMarker secondLower = context.getLowerType(secondCaptured);
                            if (simpleTypesEqual(context, firstLower, secondLower)) {
                                equal = true;
                                break label42;
                            }
                        }

                        equal = false;
                    }

                    return equal;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Creates the shared pool of 4 threads on first use. A pool that was shut down stays in place
     * until isExecutorActive clears it.
     */
    public static Future submit(Runnable runnable) {
        synchronized (CfHelpers.class) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(4);
            }
            return executor.submit(runnable);
        }
    }

    @Override
    public Object parseRpcResponse(Task task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        } else {
            if (Log.isLoggable("Rpc", 3)) {
                String error = String.valueOf(task.getException());
                // 22 is the length of the prefix, so the builder does not grow for it. Level 3
                // above is Log.DEBUG.
                StringBuilder message = new StringBuilder(error.length() + 22);
                message.append("Error making request: ");
                message.append(error);
                Log.d("Rpc", message.toString());
            }

            throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
        }
    }

    @Override
    public Object readPercentPair(JsonReader reader, float scale) throws IOException {
        boolean isArray;
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            isArray = true;
        } else {
            isArray = false;
        }

        if (isArray) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (isArray) {
            reader.endArray();
        }

        return new FloatPoint(x / 100.0F * scale, y / 100.0F * scale);
    }

    public SpannableString styleText(String text, boolean bold) {
        SpannableString styled = new SpannableString(text);
        StyleSpan span;
        if (bold) {
            // Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL. The span covers the whole text.
            span = new StyleSpan(1);
        } else {
            span = new StyleSpan(0);
        }

        styled.setSpan(span, 0, text.length(), 0);
        return styled;
    }

    /** Returns the smallest value of the form 2^n - 12 (n from 4 to 31) not below the given size. */
    public static int idealByteArraySize(int size) {
        for (int exponent = 4; exponent < 32; exponent++) {
            int candidate = (1 << exponent) - 12;
            if (size <= candidate) {
                return candidate;
            }
        }
        // Sizes above 2^31 - 12 come back unchanged. For example, 20 gives 20, 21 gives 52, and
        // zero or a negative size gives 4.
        return size;
    }

    @Override
    public Object create(DependencyContainer container) {
        return FirebaseMessagingRegistrar._lambda$getComponents$0$FirebaseMessagingRegistrar(container);
    }
}
