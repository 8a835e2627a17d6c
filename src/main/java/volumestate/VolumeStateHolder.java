package volumestate;

import audio.volume.VolumeListener;

/** Keeps the last volume ratio and the receivers that are told each change. */
public class VolumeStateHolder implements VolumeListener {
    public float volumeRatio;
    public ListenerRegistry registry = ListenerRegistry.EMPTY;

    @Override
    public void onVolumeChanged(float volume) {
        volumeRatio = volume;
    }
}
