/*
 * Observes one-shot events. Each time an event yields a value, it shows either the theme list or
 * an error text inside the dialog, depending on whether the adapter holds any items. The views and
 * adapter are fixed at construction, and only their visibility is changed here. A list that has
 * items but measures under 100 pixels tall hides both itself and the main panel.
 */
package app.homemenu;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.quabevik.aqua.launcher.buzzhome.R;

import kotlin.Unit;
import oneshot.SingleUseValue;
import theme.adapter.RecommendedThemeAdapter;

public final class ErrorStateObserver
  implements Observer
{
  public final RecommendedThemeAdapter adapter;
  
  public final View linkToGalleryView;
  
  public final View mainPanelView;
  
  public final Dialog dialog;
  
  public final RecyclerView recyclerView;
  
  public ErrorStateObserver(RecommendedThemeAdapter adapter, RecyclerView recyclerView, Dialog dialog, View linkToGalleryView, View mainPanelView) {
    super();
    this.adapter = adapter;
    this.recyclerView = recyclerView;
    this.dialog = dialog;
    this.linkToGalleryView = linkToGalleryView;
    this.mainPanelView = mainPanelView;
  }

  @Override
  public final void onChanged(Object object) {
    RecommendedThemeAdapter recommendedThemeAdapter = this.adapter;
    RecyclerView recyclerView = this.recyclerView;
    Dialog dialog = this.dialog;
    View linkToGalleryView = this.linkToGalleryView;
    View mainPanelView = this.mainPanelView;
    // The delivered value must be a SingleUseValue; any other type throws ClassCastException.
    SingleUseValue singleUseValue = (SingleUseValue) object;
    int[] iArr = HomeMenuDialogFragment.ITEM_VIEW_IDS;
    Intrinsics.checkNotNullParameter(recommendedThemeAdapter, "$adapter");
    Intrinsics.checkNotNullParameter(dialog, "$dialog");
    // When take returns null nothing is changed; only a non-null Unit updates the views.
    Unit unit = (Unit) singleUseValue.take();
    if (unit != null) {
      // With no items, the error text replaces the list and the gallery link is hidden, while the
      // main panel keeps its current visibility.
      if (recommendedThemeAdapter.items.isEmpty()) {
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setVisibility(View.GONE);
        View findViewById = dialog.findViewById(R.id.error_text);
        Intrinsics.checkNotNullExpressionValue(findViewById, "dialog.findViewById<View>(R.id.error_text)");
        findViewById.setVisibility(View.VISIBLE);
        Intrinsics.checkNotNullExpressionValue(linkToGalleryView, "linkToGallery");
        linkToGalleryView.setVisibility(View.GONE);
      } else {
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setVisibility(View.VISIBLE);
        View findViewById2 = dialog.findViewById(R.id.error_text);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "dialog.findViewById<View>(R.id.error_text)");
        findViewById2.setVisibility(View.GONE);
        // The measured height comes from the last layout pass, so a list that has not been
        // measured yet reads 0 and is hidden together with the panel.
        if (recyclerView.getMeasuredHeight() < 100) {
          Intrinsics.checkNotNullExpressionValue(mainPanelView, "mainPanelView");
          mainPanelView.setVisibility(View.GONE);
          recyclerView.setVisibility(View.GONE);
        }
      }
    }
  }
}
