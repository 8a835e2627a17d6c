/*
 * A launcher icon drawable that plays an animated image frame by frame and, when loading fails,
 * can rebuild the icon's stored record and load again. start, stop and reset each swap in a new
 * PlaybackState and call decodeFrame. decodeFrame submits a FrameDecodeTask to the shared
 * image-decoding executor and leaves in pendingFrame a runnable that decodes the following frame.
 * Decode futures are kept in one map shared by every instance and keyed by hashCode.
 * setAnimatedImage must run before playback does anything, because decodeFrame and start return
 * early while animatedImage is null.
 */
package com.quabevik.aqua.launcher.app.animicon;

import android.os.Handler;
import android.os.Looper;

import app.animation.AnimatedImageCache;
import app.animation.FrameDecodeTask;
import app.cache.SequentialWorkExecuter;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import app.fenrevio.icons.IconManager;
import logging.ErrorLogger;
import progress.IconSlot;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorHandler;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AnimatableItem;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AnimatedIconDrawable extends AsyncIconDrawable implements MyIconErrorHandler.ErrorTarget {
    /**
     * Keyed by each drawable's hashCode, so a drawable has at most one recorded future, and a
     * newer submission replaces the older entry.
     */
    public static final HashMap<Integer, Future<?>> DECODING_FUTURES = new HashMap<Integer, Future<?>>();
    public static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * When true, decodeFrame cancels the future it replaces in DECODING_FUTURES; when false the
     * older decode keeps running.
     */
    public boolean cancelOnRestart = false;
    /**
     * Set by reload to whether playback was running (state value 0) just before the reload stopped
     * it.
     */
    public boolean finished = false;
    
    /**
     * start, stop and reset each assign a fresh instance instead of changing value, so a task that
     * captured an earlier instance keeps seeing the earlier value.
     */
    public static class PlaybackState {
        public int value;
        
        public static PlaybackState of(int action) {
            PlaybackState state = new PlaybackState();
            state.value = action;
            return state;
        }
    }
    
    public static abstract class FrameTask implements Runnable {
        public final int frameIndex;

        public FrameTask(int frameIndex) {
            this.frameIndex = frameIndex;
        }
    }

    public AnimatedImage animatedImage;
    // 0: playing, 1: stopped, 2: reset
    public PlaybackState state = PlaybackState.of(1);
    public FrameTask pendingFrame;
    /**
     * Filled from animatedImage.getLoopCount() in setAnimatedImage and used by start as the number
     * of frame durations to sum.
     */
    public int frameCount = 0;
    /**
     * Counts wraps from past the last frame back to frame 0; start resets it to zero.
     */
    public int loopCount = 0;
    public long startTime;
    /**
     * Playback time budget: once a wrap happens later than startTime plus this many milliseconds,
     * that decode is flagged to pause. start turns a budget of -1 into a repeatCount of -1.
     */
    public long loopDurationMillis = 5000;
    public long repeatCount;
    public AnimatableItem animatableItem;
    
    public FrameListener listener; 
    
    public AnimatedIconDrawable(String animatedUri) {
        super(animatedUri, true, null);
    }
    
    @Override
    public String getUri() {
        return source;
    }
    
    @Override
    public int getDefaultResId() {
        return R.drawable.ic_myicon_error;
    }

    @Override
    public Throwable filterException(Throwable e) {
        return e;
    }
    
    @Override
    public void retry() {
        // Does nothing unless there is an animatable item with a related myicon URI; the listener
        // is attached before execute, so completion triggers reload and errors are only reported.
        if (animatableItem != null) {
            String myiconUri = animatableItem.getRelatedMyiconUri();
            if (myiconUri != null) {
                SequentialWorkExecuter executer = new SequentialWorkExecuter();
                MyIconConvertTask task = new MyIconConvertTask(myiconUri, null);
                executer.addWork(task);
                executer.workListener = new SequentialWorkExecuter.WorkListener() {

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.report(e);
                    }

                    @Override
                    public void onComplete(SequentialWorkExecuter.WorkState value) {
                        reload();
                    }
                    
                };
                executer.execute();
            }
        }
    }

    @Override
    public void onLoadError(Throwable e) {
        // The handler gets this drawable as its ErrorTarget; the returned reason is only logged
        // here.
        MyIconErrorHandler.ErrorReason reason = loader.myIconErrorHandler.handleError(e, this);
        TimberLog.d("AnimatedIconDrawable", "onError on : " + source + ", reason : " + reason);
    }
    
    @Override
    public void reload() {
        // 재로드 한다.
        finished = state.value == 0;
        stop();
        loadImage(true);
    }

    @Override
    public void setAnimatedImage(AnimatedImage loadedAnimatedImage, boolean autoStart) {
        this.animatedImage = loadedAnimatedImage;
        
        this.frameCount = animatedImage.getLoopCount();
        // With a frame count of zero or no auto start, only frame 0 is decoded, under the current
        // state and with preventMessageQueue true.
        if (frameCount == 0 || !autoStart) {
            decodeFrame(0, state, true);
        } else {
            start(loopDurationMillis);
        }
    }
    
    public void reset() {
        // Frame 0 is decoded under the new reset state.
        state = PlaybackState.of(2);
        decodeFrame(0, state, false);
    }
    
    public final void decodeFrame(final int frameIndex, final PlaybackState state, final boolean preventMessageQueue) {
        if (animatedImage == null) {
            return;
        }
        
        int currentFrame = frameIndex;
        boolean needsPause = false;
        // Indices at or past getLoopCount() wrap to frame 0 and bump loopCount. For example, with
        // startTime 1000 and loopDurationMillis 5000, a wrap at time 6500 is past 6000, so
        // needsPause is true.
        if (frameIndex >= animatedImage.getLoopCount()) {
            loopCount++;

            if (System.currentTimeMillis() > startTime + loopDurationMillis) {
                needsPause = true;
            }
            currentFrame = 0;
        }
        
        // A wrap from index 10 gives currentFrame 0 and nextFrame 1; the wrap test on a later call
        // catches the index running past the end.
        final int nextFrame = currentFrame + 1;
        // Replaced on every call with a runnable that calls back here for the next index under the
        // same state object.
        pendingFrame = new FrameTask(currentFrame) {
            
            @Override
            public void run() {
                decodeFrame(nextFrame, state, preventMessageQueue);
            }
        };

        try {
            long frameTime = System.currentTimeMillis();
            // Keying by this drawable's hashCode means only its own previous future is replaced.
            int taskKey = hashCode();
            ExecutorService executor = ThreadPoolManager.getImageDecodingExecutor();
            Future<?> future = executor.submit(new FrameDecodeTask(this, currentFrame, preventMessageQueue, state, needsPause, frameTime));
            Future<?> oldFuture = DECODING_FUTURES.put(taskKey, future);
            if (oldFuture != null && cancelOnRestart) {
                oldFuture.cancel(true);
            }
        } catch (Exception e) {
            // the frame is skipped when the task cannot be submitted
        }
    }
    
    public void start(long loopDurationMillis) {
        // Calling start while already playing does nothing, as does calling it before an image is
        // set.
        if (state.value == 0 || animatedImage == null) {
            return;
        }

        this.loopDurationMillis = loopDurationMillis;
        this.state = PlaybackState.of(0);
        this.loopCount = 0;
                
        try {
            if (loopDurationMillis == -1L) {
                repeatCount = -1;
            } else {
                // Unless the budget is -1, repeatCount is one more than the whole loops that fit
                // in it. Frame durations summing to 1200 with a 5000 budget give 1 + 5000 / 1200 =
                // 1 + 4 = 5. A zero total makes the integer division throw, which the catch below
                // handles.
                long totalDuration = 0;
                for (int i = 0; i < frameCount; i++) {
                    totalDuration += animatedImage.getFrameDuration(i);
                }
                repeatCount = 1 + loopDurationMillis / totalDuration;
            }

            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // Any failure while computing the repeat count is reported and playback is stopped, so
            // frame 0 is decoded under the stopped state instead.
            ErrorLogger.report(e);
            stop();
            return;
        }
        
        decodeFrame(0, state, false);
    }
    
    public void stop() {
        state = PlaybackState.of(1);
        
        // Stopping still decodes frame 0, under the stopped state.
        decodeFrame(0, state, false);
    }

    public interface FrameListener {
        void onStarted(AnimatedIconDrawable drawable);
        void onFailed(AnimatedIconDrawable drawable);
        void onCompleted(AnimatedIconDrawable drawable);
    }
        
    /**
     * Work item for retry: it makes sure the related myicon is cached, links its ImageData record
     * to this drawable's animated source, and queues a fresh decode of that source. Failures mark
     * the work state cancelled and store the exception instead of throwing.
     */
    public class MyIconConvertTask implements SequentialWorkExecuter.Work {
        public String myiconUri;
        
        public MyIconConvertTask(String myiconUri, IconSlot targetPackage) {
            this.myiconUri = myiconUri;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            try {
                IconCache cache = new IconCache(LauncherApplication.getInstance().getIconManager(), new IconDownloader(), null);
                String myiconUri = this.myiconUri;
                String source = AnimatedIconDrawable.this.source;
                
                // The myicon is saved only when it is not already cached, so repeated retries skip
                // the save.
                if (!cache.isCached(myiconUri)) {
                    cache.saveMyIcon(myiconUri, null);
                }

                IconManager storage = cache.storage;
                // The stored record is looked up by the normalized form of the URI, not the raw
                // one.
                String originUri = storage.normalizeUri(myiconUri);
                ImageData imageData = storage.dao.findByUri(originUri);
                // 애니메이션 정보를 둔다.
                if (imageData != null) {
                    imageData.setAnimatedUri(source);
                    cache.storage.dao.update(imageData);
                    cache.saveAnimated(source, null);
                }
            
                // AnimatedImageCache도 업데이트
                Map<String, WeakReference<AnimatedImage>> images = AnimatedImageCache.animatedImages;
                // The future goes into AnimatedImageCache.pendingLoads keyed by source, replacing
                // any earlier entry for that source.
                Future<?> future = ThreadPoolManager.getAnimatedImageDecodeExecutor().submit(new AnimatedImageCache.LoadAnimatedImageTask(source));
                ((HashMap) AnimatedImageCache.pendingLoads).put(source, future);
            } catch (Exception e) {
                state.cancelled = true;
                state.error = e;
            }
        }
    }
}
