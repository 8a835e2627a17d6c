/*
 * Provides shared callback objects whose behavior is picked by the kind number. As an RxJava
 * Consumer it logs each received Throwable through ErrorLogger. As a view visitor it drives the
 * animated icon of each IconLabelView it is handed, resetting, starting or seeking it depending on
 * kind. As a model traversal listener it saves each visited item through the application's item
 * DAO. One instance can serve several of these roles, because each method reads kind on its own.
 */
package androidx.room;

import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerPopupView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.util.PrefsHelper;

/**
 * One shared instance per case number stored in kind; every callback method switches on it, so each
 * constant acts as a different callback.
 */
public final class e_2 implements io.reactivex.functions.Consumer, com.quabevik.aqua.launcher.view.ViewUtils.ViewVisitor, com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask.ProgressCallback, ModelTreeUtil.OnTraverseListener, PagerContainerPopupView.LoadCompleteListener {
   /**
    * Twenty-nine shared instances hold kind values 0 through 28. A field's letter does not follow
    * its kind: u holds 4 and C holds 5. Check the static block before picking one for a given
    * branch.
    */
   public static final e_2 b;
   public static final e_2 c;
   public static final e_2 d;
   public static final e_2 e;
   public static final e_2 u;
   public static final e_2 C;
   public static final e_2 D;
   public static final e_2 E;
   public static final e_2 F;
   public static final e_2 G;
   public static final e_2 H;
   public static final e_2 I;
   public static final e_2 J;
   public static final e_2 K;
   public static final e_2 L;
   public static final e_2 M;
   public static final e_2 N;
   public static final e_2 O;
   public static final e_2 P;
   public static final e_2 Q;
   public static final e_2 R;
   public static final e_2 S;
   public static final e_2 T;
   public static final e_2 U;
   public static final e_2 V;
   public static final e_2 W;
   public static final e_2 X;
   public static final e_2 Y;
   public static final e_2 Z;
   /**
    * Fixed at construction, so a given instance always takes the same branch in each method.
    * Values without a matching case still work, because accept and visit both have a default
    * branch.
    */
   public final int kind;

   static {
      b = new e_2(0);
      c = new e_2(1);
      d = new e_2(2);
      e = new e_2(3);
      u = new e_2(4);
      C = new e_2(5);
      D = new e_2(6);
      E = new e_2(7);
      F = new e_2(8);
      G = new e_2(9);
      H = new e_2(10);
      I = new e_2(11);
      J = new e_2(12);
      K = new e_2(13);
      L = new e_2(14);
      M = new e_2(15);
      N = new e_2(16);
      O = new e_2(17);
      P = new e_2(18);
      Q = new e_2(19);
      R = new e_2(20);
      S = new e_2(21);
      T = new e_2(22);
      U = new e_2(23);
      V = new e_2(24);
      W = new e_2(25);
      X = new e_2(26);
      Y = new e_2(27);
      Z = new e_2(28);
   }

   /**
    * The constructor is public, so callers can build extra instances with any number. A number
    * with no case, such as 29, runs the default branch in accept and in visit.
    */
   public e_2(int i) {
      this.kind = i;
   }

   @Override
   public final void accept(Object o) {
      // Every branch casts the argument to Throwable, so any other type throws ClassCastException.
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
            Throwable throwable = (Throwable)o;
            logging.ErrorLogger.log(throwable);
            return;
         case 6:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 7:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 8:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 9:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 10:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 11:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 12:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 13:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 14:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 15:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 16:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 17:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 18:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 19:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 20:
         // Kind 20 shares the default branch with any unmatched kind, so those values also log the
         // Throwable.
         default:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 21:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 22:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 23:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 24:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 25:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 26:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 27:
            logging.ErrorLogger.log((Throwable)o);
            return;
         case 28:
            logging.ErrorLogger.log((Throwable)o);
      }

   }

   @Override
   public final void visit(View view) {
      // Every branch ignores views that are not IconLabelView, so a visitor walking mixed views
      // leaves other view types untouched.
      switch (this.kind) {
         // The null check skips icons that have no animated drawable, which would otherwise throw
         // on reset.
         case 3:
            if (view instanceof IconLabelView) {
               IconLabelView iconLabelView = (IconLabelView)view;
               if (iconLabelView.getAnimatedIconDrawable() != null) {
                  iconLabelView.getAnimatedIconDrawable().reset();
               }
            }

            return;
         // Kinds 13 and 15 behave the same, starting the animation through the view's own method
         // rather than its drawable.
         case 13:
            if (view instanceof IconLabelView) {
               ((IconLabelView)view).startAnimatedIcon();
            }

            return;
         // Passes 5000L straight to the drawable's start and skips views whose drawable is null.
         case 14:
            if (view instanceof IconLabelView) {
               AnimatedIconDrawable animatedIconDrawable = ((IconLabelView)view).getAnimatedIconDrawable();
               if (animatedIconDrawable != null) {
                  animatedIconDrawable.start(5000L);
               }
            }

            return;
         case 15:
            if (view instanceof IconLabelView) {
               ((IconLabelView)view).startAnimatedIcon();
            }

            return;
         // Covers kinds 0 to 2, 4 to 12 and 16 to 28, seeking each icon's animation with 5000L.
         default:
            if (view instanceof IconLabelView) {
               ((IconLabelView)view).seekAnimatedIcon(5000L);
               return;
            }
      }

   }

   @Override
   public final void onProgress(float f) {
      PrefsHelper.BoolKey pref = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
   }

   @Override
   public final void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
      // Ignores the traversal context and issues one save per visited item, so a tree of N items
      // produces N separate saves.
      LauncherApplication.getInstance2().getItemDao().save(item);
   }

}
