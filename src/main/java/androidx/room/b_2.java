package androidx.room;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import app.animation.AnimIconUtils;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.n_2;
import crashreport.ReportJsonTransform;
import encoder.DataEncoder;
import eventkey.EventKey;
import eventkey.SimpleEventKey;
import eventstore.EventDatabase;
import app.function.ValueConsumer;
import app.function.ValueMapper;
import io.reactivex.internal.operators.observable.ObservableFromIterable;
import logging.ErrorLogger;
import priority.Priorities;
import selection.ItemSelectionListener;
import app.servicenotice.BadgeUtils;
import sqlite.SqlDatabase;
import transport.EncodingName;
import version.LibraryVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One class serves many callbacks. Each method switches on the selector fixed at construction, and
 * any selector a method does not list takes that method's default branch.
 */
public final class b_2 implements ItemSelectionListener, ViewUtils.ViewVisitor, ValueConsumer, ValueMapper, EventDatabase.TransactionBody, LibraryVersion.VersionExtractor, ReportJsonTransform.ObjectParser {

    /**
     * Shared instances, one per selector; the selector, not the field name, decides behaviour.
     */
    public static final b_2 b = new b_2(0);
    public static final b_2 c = new b_2(1);
    public static final b_2 d = new b_2(2);
    public static final b_2 e = new b_2(3);
    public static final b_2 u = new b_2(4);
    public static final b_2 C = new b_2(5);
    public static final b_2 D = new b_2(6);
    public static final b_2 E = new b_2(7);
    public static final b_2 F = new b_2(8);
    public static final b_2 G = new b_2(9);
    public static final b_2 H = new b_2(10);
    public static final b_2 I = new b_2(11);
    public static final b_2 J = new b_2(12);
    public static final b_2 K = new b_2(13);
    public static final b_2 L = new b_2(14);
    public static final b_2 M = new b_2(15);
    public static final b_2 N = new b_2(16);
    public static final b_2 O = new b_2(17);
    public static final b_2 P = new b_2(18);
    public static final b_2 Q = new b_2(19);
    public static final b_2 R = new b_2(21);
    public static final b_2 S = new b_2(22);
    public static final b_2 T = new b_2(23);
    public static final b_2 U = new b_2(24);
    public static final b_2 V = new b_2(25);
    public static final b_2 W = new b_2(26);
    public static final b_2 X = new b_2(27);
    public static final b_2 Y = new b_2(28);
    public static final b_2 Z = new b_2(29);

    public final int a_5;


    public b_2(int selector) {
        this.a_5 = selector;
    }

    @Override
    public void accept(Object object ) {
        // Every branch expects a Throwable; any other argument fails the cast.
        switch(a_5) {
            case 17:
            case 18:
            // Selectors 17, 18 and 7 behave the same as any unlisted selector.
            case 7:
            default:
                ErrorLogger.logError((Throwable) object);
                break;
            case 3:
                ErrorLogger.logError((Throwable) object);
                break;
            case 12:
                BadgeUtils instance = BadgeUtils.INSTANCE;
                ErrorLogger.logError((Throwable) object);
                // The flag is set after logging, so a throw from the logger leaves it unset.
                BadgeUtils.reported = true;
                break;
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                // These selectors log as fatal rather than as plain errors.
                ErrorLogger.logFatal((Throwable) object);
                break;
            case 19:
                ErrorLogger.logNonFatal((Throwable) object);
                break;
        }
    }

    @Override
    public Object apply(Object object) {
        Cursor cursor;
        EncodingName payloadEncoding;
        Long result = null;
        switch(a_5) {
            case 0:
                return ((SqlDatabase) object).getAttachedDatabases();
            case 1:
                return ((SqlDatabase) object).checkIntegrity();
            case 16:
                return new ObservableFromIterable<>((List) object);
            case 21:
                cursor = (Cursor) object;
                payloadEncoding = EventDatabase.ENCODING;
                // No row yields 0, unlike selector 23, which yields null.
                return cursor.moveToNext() ? cursor.getLong(0) : 0L;
            case 22:
                cursor = (Cursor) object;
                payloadEncoding = EventDatabase.ENCODING;
                ArrayList<Object> keys = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EventKey.Builder builder = EventKey.builder();
                    builder.setName(cursor.getString(1));
                    // Columns 1 to 3 hold the name, priority code and payload in that order;
                    // column 0 is not read.
                    builder.setType(Priorities.fromCode(cursor.getInt(2)));
                    // The payload column holds Base64 text
                    String payloadAsString = cursor.getString(3);
                    // A null payload stays null instead of becoming an empty array. Flag 0 is
                    // Base64.DEFAULT.
                    byte[] bytes = payloadAsString == null ? null: Base64.decode(payloadAsString, 0);
                    SimpleEventKey.Builder builderTmp = (SimpleEventKey.Builder) builder;
                    builderTmp.payload = bytes ;
                    keys.add(builderTmp.build());
                }
                return keys;
            case 23:
                cursor = (Cursor) object;
                payloadEncoding = EventDatabase.ENCODING;
                if (cursor.moveToNext()) {
                    result = Long.valueOf(cursor.getLong(0));
                }
                return result;
            case 24:
                cursor = (Cursor) object;
                // True when the query returned at least one row.
                return cursor.moveToNext();
            default:
                cursor = (Cursor) object;
                payloadEncoding = EventDatabase.ENCODING;
                // Concatenates the first column of every row in cursor order. For example, blobs
                // of 3 and 5 bytes give an 8-byte array with the second starting at offset 3. No
                // rows give an empty array.
                ArrayList<byte[]> payloads = new ArrayList<>();
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] payload = cursor.getBlob(0);
                    payloads.add(payload);
                    totalLength += payload.length;
                }
                byte[] toReturn = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < payloads.size(); i++) {
                    byte[] payload = payloads.get(i);
                    System.arraycopy(payload, 0, toReturn, offset, payload.length);
                    offset += payload.length;
                }
                return toReturn;
        }
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        switch(a_5) {
            case 27:
                Object json = ReportJsonTransform.parse(reader);
                return json;
            default:
                DataEncoder binaryImageDecoder = ReportJsonTransform.ENCODER;
                // Reads one binary image object. Unknown keys are skipped, so extra fields do not
                // fail the parse.
                reader.beginObject();
                Long baseAddress = null;
                Long size = null;
                String name = null;
                String uuid = null;
                while (reader.hasNext()){
                    switch (AnimIconUtils.readName(reader)) {
                        case "name":
                            name = reader.nextString();
                            if (name == null) {
                                throw new NullPointerException("Null name");
                            }
                            continue;
                        case "size":
                            size = reader.nextLong();
                            continue;
                        case "uuid":
                            // Flag 2 is Base64.NO_WRAP. The uuid is optional and stays null when
                            // absent.
                            byte[] uuidBytes = Base64.decode(reader.nextString(), 2);

                            uuid = new String(uuidBytes, CrashlyticsReport.UTF_8);
                            continue;
                        case "baseAddress":
                            baseAddress = reader.nextLong();
                            continue;
                        default:
                            reader.skipValue();
                    }
                }

                reader.endObject();
                // Names are appended in a fixed order: if size and name are missing, the message
                // is "Missing required properties: size name".
                String missing = "";
                if (baseAddress == null) {
                    missing = missing + " baseAddress";
                }

                if (size == null) {
                    missing = missing + " size";
                }

                if (name == null) {
                    missing = missing + " name";
                }

                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                } else {
                    // The uuid may be null here; the other three are proven non-null.
                    return new n_2(baseAddress, size, name, uuid, null);
                }
        }
    }

    @Override
    public String getTargetSdk(Object object) {
        String result;
        // Yields an empty string, never null, when the context has no ApplicationInfo.
        ApplicationInfo info = ((Context) object).getApplicationInfo();
        result = "";
        if (info != null) {
            result = String.valueOf(info.targetSdkVersion);
        }
        return result;
    }

    @Override
    public void visit(View view) {
        // Views that are not IconLabelView are left untouched by every selector.
        switch(a_5) {
            // Selectors 2 and 4 reset the animated drawable when one is attached.
            case 2:
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null) {
                        drawable.reset();
                    }
                }
                break;
            // Starts the drawable with 5000L; a view without a drawable is skipped.
            case 13:
                int size = PanelSettingView.DEFAULT_VALUE;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null)
                        drawable.start(5000L);
                }
                break;
            case 14:
                size = WorkspaceView.DEFAULT_FLAG;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    iconLabelView.startAnimatedIcon();
                }
                break;
            case 4:
                size = FenreVioHolder.DEFAULT_VALUE;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null)
                        drawable.reset();
                }
                break;
            // Every unlisted selector seeks the animated icon to 5000L.
            default:
                size = WorkspaceView.DEFAULT_FLAG;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    iconLabelView.seekAnimatedIcon(5000L);
                }
        }
    }
}
