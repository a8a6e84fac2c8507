package app.device;

import android.media.AudioTrack;

/**
 * Holds one shared AudioTrack; the static instance is created when the class loads.
 */
public class TrackPlayer {
	public static TrackPlayer instance = new TrackPlayer();
    public boolean playing = false;
    public AudioTrack track;
	
    public void setPlaying(boolean newPlaying) {
        if (!newPlaying) {
            // The check and release are synchronized, so two concurrent stop calls cannot release
            // the same track twice; the track is then nulled.
            synchronized (this) {
                if (this.playing && this.track != null) {
                    this.track.stop();
                    this.track.release();
                    this.track = null;
                }
            }
        }
        // The flag is written outside the lock; setting true only sets the flag and never creates
        // a track.
        this.playing = newPlaying;
    }
}
