/*
 * Runs the memory optimization screen. `onCreate` wires the views and the auto-optimize switch,
 * asks `MemoryAnalyzer` for a fresh status, and posts `startOptimization`. That call starts
 * defragmentation and the number shuffle, then drains the circle from the usage percent down to 0
 * before `StartFirstAnimationListener` takes over. The flags `optimizeRunning`, `stoppedByUser`,
 * `finishing` and `finishWithoutAd` decide whether `finish` is honoured and whether it may first
 * open an interstitial ad. `onStop` turns a stop that comes at least 100ms after `onStart` into a
 * user-driven finish.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.airbnb.lottie.LottieAnimationView
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import disposal.DisposableHolder
import homecheck.DefaultHomeChecker
import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration
import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks
import jp.co.weltalin.android.kisekae.notification.optimize.NotificationHelper
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import launch.ActivityStarter
import switchutil.SwitchStyler
import app.quasalio.UltTracker

@SuppressLint("InflateParams")
class OptimizeViewActivity : AppCompatActivity(), GdprActivityCallbacks.CreatedSdkActivity {

    companion object {

        const val defaultFlag = 0
    }

    /**
     * Set once `finish` passes its gate, so the `onStop` that follows closing does not call
     * `finish` again.
     */
    private var finishing = false
    /**
     * Lets `finish` proceed even while `optimizeRunning` is false.
     */
    private var stoppedByUser = false

    private lateinit var memoryAnalyzer: MemoryAnalyzer
    private lateinit var memoryDefrag: MemoryDefragmenter
    internal lateinit var numberShuffleAnimator: NumberShuffleAnimator
    private lateinit var circleView: OptimizeCircleView
    internal lateinit var circleAnimator: OptimizeCircleAnimator
    private lateinit var adContainer: ViewGroup
    internal lateinit var splashAnimation: LottieAnimationView
    private lateinit var nextHighmemoryActionTypeCalculator: NextActionCalculator

    private var placeholderView: View? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * While false, back presses are dropped and `finish` returns early unless `stoppedByUser` is
     * set.
     */
    internal var optimizeRunning = false
    private var startTime = 0L
    private val disposables = DisposableHolder()
    /**
     * When true, `finish` skips the interstitial-ad check. `finishSkippingAd` and the default-home
     * redirect set it before calling `super.finish` directly.
     */
    private var finishWithoutAd = false
    /**
     * Seeded from the static status so `startOptimization` always has a value. `readStatus`
     * replaces it on success.
     */
    internal var memoryStatus = MemoryAnalyzer.getMemoryStatus().run {
        MemoryStatus(
            freePercent = freePercent,
            coolTimeActive = coolTimeActive
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_optimize)

        // `resumeTimers` acts on WebView timers for the whole process, so a throwaway instance is
        // enough.
        WebView(this).resumeTimers()

        memoryAnalyzer = MemoryAnalyzer(this)
        memoryDefrag = MemoryDefragmenter(this)

        val memoryText: TextView = findViewById(R.id.memory_text)
        numberShuffleAnimator = NumberShuffleAnimator(memoryText)

        val circleText: TextView = findViewById(R.id.optimize_circle_title)

        circleView = findViewById(R.id.circle_optimize)

        findViewById<View>(R.id.button_optimize_close)
            .setOnClickListener { finish() }

        val db = HighMemoryActionType.getActionType(this)

        nextHighmemoryActionTypeCalculator = NextActionCalculator(db)

        val autoOptimizeSetting: SwitchCompat = findViewById(R.id.auto_optimize_setting_switch)
        // The switch is set before its listener is attached, so this initial value is neither
        // logged nor saved.
        autoOptimizeSetting.isChecked = db.isAutoOptimize

        autoOptimizeSetting.setOnCheckedChangeListener { _, isChecked ->
            UltTracker.logClick(
                this,
                UltConst.PageType.OPTIMIZE_UI,
                UltConst.Sec.OPTIMIZE_UI,
                if (isChecked) {
                    UltConst.Slk.ON
                } else {
                    UltConst.Slk.OFF
                }
            )
            SwitchStyler.refresh(autoOptimizeSetting)
            // Turning auto-optimize on while this app is not the default home opens the suggestion
            // screen instead. The stored action type stays unchanged, and `super.finish` bypasses
            // both the gate in `finish` and the ad.
            if (isChecked && !DefaultHomeChecker.isDefaultHome(this)) {
                ActivityStarter.start(
                    this,
                    Intent(
                        this,
                        DefaultSuggestionForAutoOptimizeActivity::class.java
                    )
                )
                finishWithoutAd = true
                super.finish()
            } else {
                // When on, the type is `AUTO_OPTIMIZE`. When off, `AUTO_OPTIMIZE` falls back to
                // `DO_NOTHING`, while `NOTIFICATION` and `DO_NOTHING` are kept.
                val nextActionType = if (isChecked) {
                    HighMemoryActionType.AUTO_OPTIMIZE
                } else {
                    when (nextHighmemoryActionTypeCalculator.currentActionType) {
                        HighMemoryActionType.AUTO_OPTIMIZE -> HighMemoryActionType.DO_NOTHING
                        HighMemoryActionType.NOTIFICATION -> HighMemoryActionType.NOTIFICATION
                        HighMemoryActionType.DO_NOTHING -> HighMemoryActionType.DO_NOTHING
                    }
                }
                HighMemoryActionType.setActionType(this, nextActionType)
            }
        }

        findViewById<View>(R.id.auto_optimize_setting)
            .setOnClickListener {
                // Flipping `isChecked` fires the listener above, so tapping the row and tapping
                // the switch share one path.
                autoOptimizeSetting.isChecked = !autoOptimizeSetting.isChecked
            }

        splashAnimation = findViewById(R.id.lottie_optimize_splash)
        splashAnimation.setAnimation("optimize/splash_blue.json")

        adContainer = findViewById(R.id.ad_content_container)

        val transition = AutoTransition().apply {
            addListener(OptimizeTransition(this@OptimizeViewActivity))
        }

        val layoutParent: ViewGroup = findViewById(R.id.layout_parent)
        // The empty listener makes the root clickable, so taps on empty space are consumed there.
        layoutParent.setOnClickListener {
        }
        // Each time the animator invokes this callback, the next layout change in `layoutParent`
        // animates with the `AutoTransition`, whose listener is `OptimizeTransition`.
        circleAnimator = OptimizeCircleAnimator(circleView) {
            TransitionManager.beginDelayedTransition(layoutParent, transition)
        }

        // `startOptimization` reads `memoryStatus` when it runs, so only a result delivered before
        // then changes where the circle starts.
        memoryAnalyzer.readStatus(object : MemoryStatusReader.Listener {
            override fun onStart() {
            }

            override fun onSuccess(memoryStatus: MemoryStatus) {
                this@OptimizeViewActivity.memoryStatus = memoryStatus
            }
        })

        val km = getSystemService(KEYGUARD_SERVICE)
        // The call is posted even with a 0ms delay, so optimization starts after `onCreate`
        // returns. It waits 100ms while the keyguard is locked.
        handler.postDelayed({
            startOptimization()
        }, if ((km as? KeyguardManager)?.isKeyguardLocked == true) 100 else 0)

        NotificationHelper(this).startNotification()

        // アニメーション遷移解除用
        handler.postDelayed({
            overridePendingTransition(0, 0)
        }, 100)

        UltTracker.startPage(this, UltConst.PageType.OPTIMIZE_UI)

        ScreenName.COMPLETE_OPTIMIZE.sendLog()
    }

    override fun onDestroy() {
        UltTracker.endPage(UltConst.PageType.OPTIMIZE_UI)
        // The holder is cleared after `cancel` and `dispose`, so a null value means nothing is
        // pending.
        val disposable = disposables.disposable
        if (disposable != null) {
            disposable.cancel()
            disposable.dispose()
            disposables.disposable = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        super.onStart()
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        if (finishing) {
            return
        }

        // 開始直後の停止では終了しない
        val eachTime = SystemClock.elapsedRealtime() - startTime
        // For example, a stop 60ms after `onStart` is ignored, while one at 150ms sets
        // `stoppedByUser` and finishes.
        if (eachTime < 100) {
            return
        }

        stoppedByUser = true
        finish()
    }

    override fun onBackPressed() {
        // Once optimization is running, the dispatcher handles back normally, which can reach the
        // overridden `finish`.
        if (!optimizeRunning) {
            return
        }

        onBackPressedDispatcher.onBackPressed()
    }

    private fun startOptimization() {
        memoryDefrag.listener = OptimizeDefragListener(this)
        memoryDefrag.task.executor.execute(DefragmentTask.defaultCommand, memoryDefrag)
        numberShuffleAnimator.running = true
        numberShuffleAnimator.start()
        val usagePercent = memoryStatus.usagePercent
        // For example, a usage of 70 gives a `freePercent` of 30, and the reset animator runs from
        // 70 to 0 over 400 × 70 / 100 = 280ms. A usage of 0 gives a zero-length animation.
        circleAnimator.freePercent = 100 - usagePercent
        circleAnimator.started = true

        // usagePercent 分の時間をかけて0%に収束させる
        val resetCircleAnimator = ValueAnimator.ofInt(usagePercent, 0).apply {
            duration = 400L * usagePercent / 100L
        }
        // The listener is attached before `start` so it sees the reset animation from its first
        // frame.
        circleAnimator.bindAnimator(circleAnimator.circleView, resetCircleAnimator, StartFirstAnimationListener(circleAnimator))

        resetCircleAnimator.start()
    }

    /**
     * 広告画面スキップ
     */
    fun finishSkippingAd() {
        finishWithoutAd = true
        super.finish()
    }

    override fun finish() {
        // Close requests before optimization runs are dropped unless `onStop` marked the stop as
        // user-driven.
        if (!optimizeRunning && !stoppedByUser) {
            return
        }
        finishing = true

        if (!finishWithoutAd) {
            val permission = RemoteConfiguration.last(this)?.permission
            if (permission?.interstitialAdAfterOptimize == true && !DefaultHomeChecker.isDefaultHome(this)) {
                // 10回に1回の頻度で広告表示する
                val count = LauncherPrefs.OPTIMIZE_VIEW_COUNT.getValue(this) + 1
                LauncherPrefs.OPTIMIZE_VIEW_COUNT.setValue(this, count)
                // The counter only advances when the remote flag is on and this app is not the
                // default home. The ad opens on counts 5, 15, 25 and so on.
                if (count % 10 == 5) {
                    ActivityStarter.start(
                        this@OptimizeViewActivity,
                        Intent(
                            this@OptimizeViewActivity,
                            InterstitialAdActivity::class.java
                        )
                    )
                }
            }
        }

        // The ad activity is started before this activity finishes, so it opens as this screen
        // closes.
        super.finish()
    }
}
