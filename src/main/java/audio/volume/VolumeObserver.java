/*
 * Watches a content URI on the given handler and turns each change into a music-stream volume
 * ratio. onChange recomputes the ratio, and only when it differs from the value last stored in
 * volume does publishVolume push it on. It pushes the ratio into the listener, which must be a
 * VolumeStateHolder, and to every sink in that holder's registry.
 */
package audio.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import app.util3.CommonUtils2;

import listeners.VolumeEntry;

import volumestate.ListenerRegistry;
import volumestate.VolumeStateHolder;

public final class VolumeObserver extends ContentObserver {

    public final Context context;
    public final AudioManager audioManager;
    public final VolumeListener listener;

    public final CommonUtils2 settingsHolder;
    /**
     * Holds the last published ratio and starts at 0, so a first change that still reads 0
     * publishes nothing.
     */
    public float volume;

    public VolumeObserver(Handler handler, Context context, CommonUtils2 settingsHolder, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.settingsHolder = settingsHolder;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        final float newVolume = currentVolumeRatio();
        final boolean changed = newVolume != volume;
        if (changed) {
            volume = newVolume;
            publishVolume();
        }
    }

    /**
     * Gets the ratio of the current volume, or in the case of no volume, returns zero.
     *
     * @return Ratio as a decimal between 0.0 - 1.0
     */
    public final float currentVolumeRatio() {
        float ratio;
        final int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A zero maximum or a zero volume gives 0, which also avoids dividing by zero.
        final boolean hasSystem = streamMaxVolume > 0 && streamVolume > 0;
        if (!hasSystem) {
            ratio = 0;
        } else {
            // For example, a volume of 7 with a maximum of 15 gives about 0.467, and the clamp
            // keeps the result at most 1.
            ratio = (float) streamVolume / (float) streamMaxVolume;
            if (ratio > 1) {
                ratio = 1;
            }
        }
        return ratio;
    }

    public final void publishVolume() {
        final VolumeListener observer = listener;
        final float volume = this.volume;
        // Throws ClassCastException if the listener is any other kind of VolumeListener.
        VolumeStateHolder holder = (VolumeStateHolder) observer;
        holder.volumeRatio = volume;
        // A holder without a registry gets the empty one, so the loop below notifies no one.
        if (holder.registry == null) {
            holder.registry = ListenerRegistry.EMPTY;
        }
        for (VolumeEntry entry : holder.registry.getListeners()) {
            entry.sink.onVolumeChanged(volume);
        }
    }
}
