package com.quabevik.aqua.launcher.app.obvator.appkind;

import com.quabevik.aqua.launcher.model.ApplicationItem;

import java.util.Comparator;

/** Puts the apps of the given app kind before all others; apps on the same side keep their order. */
public class AppKindPriorityComparator implements Comparator<ApplicationItem> {
    private final String appKind;

    public AppKindPriorityComparator(String appKind) {
        this.appKind = appKind;
    }

    @Override
    public int compare(ApplicationItem lhs, ApplicationItem rhs) {
        return Boolean.compare(isOfKind(rhs), isOfKind(lhs));
    }

    private boolean isOfKind(ApplicationItem item) {
        return appKind != null && appKind.equals(item.getApplicationData().getAppKind());
    }
}
