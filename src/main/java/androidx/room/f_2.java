package androidx.room;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.view.IconLabelView;

/**
 * One shared instance per case number stored in kind; every callback method switches on it.
 */
// The shrinker also merged library callbacks into this class (a task failure listener, a lock
// timeout function, a JSON file reader, a device-type string, a component hook); no interface of
// the app's names them and nothing here uses them, so they are left out.
public final class f_2 implements io.reactivex.functions.Consumer, com.quabevik.aqua.launcher.view.ViewUtils.ViewVisitor {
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
   public final int kind;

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
      this.kind = i;
   }

   @Override
   public final void accept(Object o) {
      // Every case logs the error through ErrorLogger.log.
      switch (this.kind) {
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
            logging.ErrorLogger.log((Throwable)o);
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
   public final void visit(View view) {
      // Views that are not IconLabelView are ignored. This method does the same thing whatever the
      // case number.
      if (view instanceof IconLabelView) {
         ((IconLabelView)view).startAnimatedIcon();
      }

   }
}
