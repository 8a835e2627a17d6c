package com.quabevik.aqua.launcher.app.iconedit.service

import android.view.View
import ui.ToastUtils as ViewToast

/**
 * 갤러리 이미지를 추가할 때의 콜백 처리를 수행하는 함수 클래스
 */
class AddLocalImageDialogCallback(private val view: View) : (Int, Boolean) -> Unit {

    /**
     * selected 값에 따라 메세지 show
     */
    override fun invoke(position: Int, selected: Boolean) {
        // position is passed to ViewToast as the message; false shows it as an error.
        if (selected) {
            ViewToast.showMessage(view, position)
        } else {
            ViewToast.showError(view, position)
        }
    }


}
