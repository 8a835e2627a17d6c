/*
 * Runs the trending-words panel. The init block hides the panel and gives the list a non-scrolling
 * layout manager and a BuzzWordAdapter whose clicks go to onItemBuzzwordClicked. subscribeWords
 * listens to ThemeEventBus.themeSubject on an IO thread. It posts the update time and at most 15
 * words to the UI thread, and the panel shows only while the adapter holds items. Each
 * subscription is kept in compositeDisposable, and disposing it stops the updates.
 */
package jp.co.weltalin.android.kisekae.search.service

import android.net.Uri
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import app.event.ThemeEventBus
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.ui.BuzzWordAdapter
import jp.co.weltalin.android.saloon.util.DisabledScrollingLayoutManager
import kotlin.math.min

/**
 * 急上昇を制御に関して使用するService
 */
class BuzzWordModuleService(
  private val buzzwordsParentView: View,
  private val buzzwordsUpdateTimeView: TextView,
  private val buzzwordsView: RecyclerView,
  private val startBrowser: (Uri) -> Unit,
  private val onClickItem: (Int) -> Unit,
  themeChangeResourceId: Int,
) {
  val compositeDisposable: CompositeDisposable = CompositeDisposable()

  /**
   * Each click reports the position, then opens the URL. The keyword goes to the assist store only
   * when it is not blank.
   */
  val onItemBuzzwordClicked: (String, String, Int) -> Unit = { keyword, url, position ->
    onClickItem.invoke(position)
    startBrowser.invoke(Uri.parse(url))

    if (keyword.isNotBlank()) {
      // assist storeAPIを呼ぶ
      AssistSearchService.startStore(buzzwordsParentView.context.applicationContext, keyword)
    }
  }

  /**
   * Viewの初期化
   */
  init {
    // 急上昇部品を非表示
    buzzwordsParentView.visibility = View.GONE

    // レイアウトの設定をし、アダプターの設定
    buzzwordsView.layoutManager = DisabledScrollingLayoutManager(buzzwordsView.context)
    // 急上昇の表示を管理するアダプター
    val buzzWordAdapter = BuzzWordAdapter(buzzwordsView.context, themeChangeResourceId).apply {
      // onItemBuzzwordClicked is declared above this init block, so it is already set here;
      // declared below, the adapter would get no handler.
      onItemClick = onItemBuzzwordClicked
    }
    buzzwordsView.adapter = buzzWordAdapter
  }

  /**
   * 急上昇にアイテムが存在しているかを確認する
   */
  fun hasItems() =
    buzzwordsView.adapter is BuzzWordAdapter && (buzzwordsView.adapter as BuzzWordAdapter).itemCount != 0

  fun subscribeWords() {
    val disposable = ThemeEventBus
      .themeSubject
      .observeOn(io.reactivex.schedulers.Schedulers.io())
      .subscribe({ words ->
        buzzwordsUpdateTimeView.post {
          // Formats the event timestamp with the pattern taken from the suggestion_update_time
          // string resource.
          buzzwordsUpdateTimeView.text = DateFormat.format(
            buzzwordsUpdateTimeView.context.getString(R.string.suggestion_update_time),
            words.timestamp
          )
        }
        if (words.buzzWords.isNotEmpty()) {
          // With 40 words, min(15, 40) keeps the first 15; with 3 words, all 3 are kept.
          val list = words.buzzWords.subList(0, min(15, words.buzzWords.size))
          // View changes are posted because the subscriber runs on an IO scheduler.
          buzzwordsParentView.post {
            (buzzwordsView.adapter as? BuzzWordAdapter)?.let {
              it.items.clear()
              it.items.addAll(list)
              it.notifyDataSetChanged()
              buzzwordsParentView.visibility = if (hasItems()) View.VISIBLE else View.GONE
            }
            buzzwordsParentView.visibility = if (hasItems()) View.VISIBLE else View.GONE
          }
        } else {
          // An empty list leaves the adapter's earlier items in place, so a panel that showed
          // words stays visible.
          buzzwordsParentView.post {
            buzzwordsParentView.visibility = if (hasItems()) View.VISIBLE else View.GONE
          }
        }
      }, { e ->
        Log.e("BuzzWordModuleService", "Buzzword subscription terminated", e)
      })

    // Each call adds one more subscription; after the error callback runs the stream has ended and
    // is not resubscribed.
    compositeDisposable.add(disposable)
  }
}
