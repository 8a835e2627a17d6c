package com.quabevik.aqua.launcher.app.fenrevio

import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusResponse
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView

/**
 * Every field starts empty rather than null, so readers can use it before any data is set.
 */
class FenrevioDataHolder {

    @JvmField var labelStatuses: MutableList<IdLabelAndStatusResponse> = ArrayList()

    @JvmField var idAndLabels: List<IdAndLabelResponse> = ArrayList()

    @JvmField var copyrightList: MyIconCopyrightListView.CategorizedMyIcon = MyIconCopyrightListView.CategorizedMyIcon()

}
