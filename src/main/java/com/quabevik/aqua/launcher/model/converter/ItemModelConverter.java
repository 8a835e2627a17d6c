package com.quabevik.aqua.launcher.model.converter;

import android.content.Context;

import com.quabevik.aqua.launcher.model.AbsItem;

/**
 * 아이템의 모델을 컨버트하기 위한 컨버터의 공통 인터페이스
 */
public interface ItemModelConverter {
    /**
     * convert may assume this returned true for the same item; AppShortcutConverter depends on
     * that.
     */
    boolean willConvert(Context context, AbsItem model);
    AbsItem convert(Context context, AbsItem model);

    /**
     * May throw; AppShortcutConverter does not support it.
     */
    AbsItem createNew(Context context);
}
