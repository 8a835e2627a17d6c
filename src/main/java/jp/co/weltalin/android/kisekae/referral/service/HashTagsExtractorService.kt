package jp.co.weltalin.android.kisekae.referral.service

class HashTagsExtractorService {
  fun extract(descriptionOrNull: String?): String? {
    // A null description gives null; text with no tags gives an empty string. For example, "#a #
    // b" gives "#a".
    return descriptionOrNull?.let { description ->
      description
        // 改行, 全角空白文字をスペースに置き換える
        .replace(Regex("[\n　]"), " ")
        // スペースで分割
        .split(" ")
        // #で始まり2文字以上のものだけ抽出
        .filter { word -> word.trim().startsWith("#") && word.trim().length >= 2 }
        .joinToString(" ") { word -> word.trim() }
    }
  }
}
