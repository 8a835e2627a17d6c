package listeners;

import audio.volume.VolumeListener;

/** One registered receiver of volume changes. */
public final class VolumeEntry {
    public final VolumeListener sink;

    public VolumeEntry(VolumeListener sink) {
        this.sink = sink;
    }
}
