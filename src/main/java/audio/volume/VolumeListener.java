package audio.volume;

/** Told the music stream's volume as a ratio from 0.0 to 1.0. */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}
