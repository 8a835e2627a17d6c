/*
 * Carries a dialog's title, message, link and keep-open flag through an Android Parcel.
 * writeToParcel writes title, message, keepDialog and url in that order, and
 * CREATOR.createFromParcel reads them back in the same order. A field added to one side must go at
 * the same position in the other, or every later value is read from the wrong slot.
 */
package jp.co.weltalin.android.yrequiredcondition.config

import android.os.Parcel
import android.os.Parcelable

/**
 * ユースケースでのダイアログ表示情報保持クラス。
 *
 * @property title ダイアログに表示するタイトル
 * @property message ダイアログに表示するメッセージ
 * @property keepDialog ダイアログのボタンを押しても画面を維持するかどうかの有無
 * @property url ダイアログに表示するリンク
 */
data class AlertConfig(
    val title: String?,
    val message: String?,
    val keepDialog: Boolean,
    val url: String?
) : Parcelable {
    /**
     * @suppress
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * @suppress
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(message)
        // Parcel has no direct Boolean write here, so true is stored as 1 and false as 0; the
        // reader maps any non-zero value back to true.
        out.writeInt(if (keepDialog) 1 else 0)
        out.writeString(url)
    }

    companion object {
        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AlertConfig> = object : Parcelable.Creator<AlertConfig> {
            /**
             * @suppress
             */
            override fun createFromParcel(source: Parcel): AlertConfig {
                return AlertConfig(
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readString()
                )
            }

            /**
             * @suppress
             */
            override fun newArray(size: Int): Array<AlertConfig?> {
                // Returns an array of size nulls for the framework to fill with AlertConfig
                // objects.
                return arrayOfNulls(size)
            }
        }
    }
}
