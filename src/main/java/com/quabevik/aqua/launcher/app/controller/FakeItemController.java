package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;

import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.model.FakeableItem;

/**
 * Creates the dialog shown when a fake (not yet installed) item is tapped.
 */
public interface FakeItemController {
    BriroZoDialog createBriroZoDialog(Context context, FakeableItem fakeItem, boolean isRecommendAppLoad);
}
