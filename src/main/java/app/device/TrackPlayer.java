/*
 * Streams raw 16-bit stereo PCM through one shared AudioTrack, gated by the playing flag. write
 * builds and starts the track lazily, using channel as the sample rate and sizing the buffer to
 * the larger of the platform minimum and the first chunk; setPlaying(false) stops, releases and
 * drops it so the next write builds a fresh one.
 */
package app.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class TrackPlayer {
	public static TrackPlayer instance = new TrackPlayer();
    public boolean playing = false;
    public AudioTrack track;
    public int channel;

    /**
     * Sets the sample rate of the track built by the next write.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Plays the 16-bit stereo samples while playing is set; the track is built on first use.
     */
    public void write(byte[] data) {
        synchronized (this) {
            // Nothing is written while stopped or before a positive rate is set.
            if (!this.playing || this.channel <= 0) {
                return;
            }
            if (this.track == null) {
                int size = AudioTrack.getMinBufferSize(this.channel, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.channel, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(size, data.length), AudioTrack.MODE_STREAM);
                this.track.play();
            }
            this.track.write(data, 0, data.length);
        }
    }
	
    public void setPlaying(boolean newPlaying) {
        if (!newPlaying) {
            synchronized (this) {
                if (this.playing && this.track != null) {
                    this.track.stop();
                    this.track.release();
                    // Nulling the track lets a rate from setChannel take effect on the next write.
                    this.track = null;
                }
            }
        }
        this.playing = newPlaying;
    }
}
