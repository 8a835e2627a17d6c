package com.quabevik.aqua.launcher.app.iconedit.service

import android.view.View
import ui.ToastUtils as ViewToast

/**
 * 갤러리 폴더를 추가하는 다이얼로그의 콜백 처리를 수행하는 함수 클래스
 */
class AddLocalFolderDialogCallback(private val view: View) : (Int, Boolean) -> Unit {

    /**
     * selected 값에 따라 메세지 show
     */
    override fun invoke(position: Int, selected: Boolean) {
        // position is passed to ViewToast as the message; selected picks normal or error style.
        if (selected) {
            ViewToast.showMessage(view, position)
        } else {
            ViewToast.showError(view, position)
        }
    }


}
