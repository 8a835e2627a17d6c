package androidx.room;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import com.quabevik.aqua.launcher.app.fenrevio.GalleryPageHolder;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.io.IOException;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

/**
 * One shared instance per case number stored in a_5; every callback method switches on it.
 */
public final class f_2 implements u.a_2, io.reactivex.functions.Consumer, com.quabevik.aqua.launcher.view.ViewUtils.ViewVisitor, m9.g, v9.n_2.b_2, pd.f_2.a_2, id.a_2.a_3, tc.a_2.a_3 {
   public static final f_2 b;
   public static final f_2 c;
   public static final f_2 d;
   public static final f_2 e;
   public static final f_2 u;
   public static final f_2 C;
   public static final f_2 D;
   public static final f_2 E;
   public static final f_2 F;
   public static final f_2 G;
   public static final f_2 H;
   public static final f_2 I;
   public static final f_2 J;
   public static final f_2 K;
   public final int a_5;

   static {
      b = new f_2(0);
      c = new f_2(1);
      d = new f_2(2);
      e = new f_2(3);
      u = new f_2(4);
      C = new f_2(5);
      D = new f_2(6);
      E = new f_2(7);
      F = new f_2(8);
      // No constant uses case 9. Constants b to F hold 0 to 8, and G to K hold 10 to 14.
      G = new f_2(10);
      H = new f_2(11);
      I = new f_2(12);
      J = new f_2(13);
      K = new f_2(14);
   }

   public f_2(int i) {
      this.a_5 = i;
   }

   @Override
   public final void a(Exception exception) {
   }

   @Override
   public final void accept(Object o) {
      // Every case logs the error through ErrorLogger.log.
      switch (this.a_5) {
         case 0:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 1:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 2:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 3:
            Throwable throwable = (Throwable)o;
            UltConst.PageType pageType = GalleryPageHolder.galleryPageType;
            logging.ErrorLogger.log(throwable);
            return;
         case 4:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 5:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 6:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 7:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         default:
            logging.ErrorLogger.log((Throwable)o);
      }
   }

   @Override
   public final Object apply(Object o) {
      switch (this.a_5) {
         case 0:
            return ((j1.b_2)o).r0();
         case 1:
            return ((j1.f_2)o).x();
         // Any case other than 0 or 1 never returns. It throws SynchronizationException with the
         // argument as its cause.
         default:
            Throwable cause = (Throwable)o;
            m9.b_2 encoding = v9.n_2.u;
            throw new SynchronizationException("Timed out while trying to acquire the lock.", cause);
      }
   }

   @Override
   public final Object b(JsonReader reader) throws IOException {
      switch (this.a_5) {
         case 12:
            ad.a_2 encoder = tc.a_2.a_5;
            reader.beginObject();
            String filename = null;
            byte[] contents = null;

            // Unknown names are skipped. A repeated name keeps its last value.
            while (reader.hasNext()) {
               String name = reader.nextName();
               Objects.requireNonNull(name);
               if (!name.equals("filename")) {
                  if (!name.equals("contents")) {
                     reader.skipValue();
                     continue;
                  }
                  // Flag 2 is Base64.NO_WRAP. Malformed input makes decode throw
                  // IllegalArgumentException.
                  contents = Base64.decode(reader.nextString(), 2);
                  Objects.requireNonNull(contents, "Null contents");
                  continue;
               }
               filename = reader.nextString();
               Objects.requireNonNull(filename, "Null filename");
            }

            reader.endObject();
            String missing;
            // Builds a list of absent fields. With both absent the message is "Missing required
            // properties: filename contents".
            if (filename == null) {
               missing = " filename";
            } else {
               missing = "";
            }

            if (contents == null) {
               missing = missing + " contents";
            }

            if (!missing.isEmpty()) {
               throw new IllegalStateException("Missing required properties:" + missing);
            }

            // The object is built only after both required fields are known to be non-null.
            return new com.google.firebase.crashlytics.internal.model.f_2(filename, contents, null);
         default:
            return tc.a_2.a(reader);
      }
   }

   @Override
   public final String d(Object o) {
      Context context = (Context)o;
      // Checks run in order: tv, watch, auto, embedded. The first feature found wins, and a device
      // with none of them yields "".
      if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
         o = "tv";
      } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
         o = "watch";
      } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
         o = "auto";
      } else {
         if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return "embedded";
         }

         o = "";
      }

      return (String)o;
   }

   @Override
   public final void g(id.b_2 provider) {
      int value = mc.q_2.c;
   }

   @Override
   public final void visit(View view) {
      int flag = PanelSettingView.DEFAULT_VALUE;
      // Views that are not IconLabelView are ignored. This method does the same thing whatever the
      // case number.
      if (view instanceof IconLabelView) {
         ((IconLabelView)view).startAnimatedIcon();
      }

   }
}
