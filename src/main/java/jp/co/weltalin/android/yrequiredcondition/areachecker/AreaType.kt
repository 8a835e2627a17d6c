package jp.co.weltalin.android.yrequiredcondition.areachecker

/**
 * エリアの種類
 *
 * @param value 各エリア毎の定義したType定数
 */
enum class AreaType(val value: Int) {
    // 利用可能なエリア
    AVAILABLE(0),

    // GDPR対象エリア
    GDPR(1),

    // 不明なエリア
    UNKNOWN(-1);

    /**
     * This empty companion lets extensions be declared on AreaType.Companion.
     */
    companion object {}
}
