/*
 * Plays looping MIDI background music, one track at a time. requestTrack only records a track
 * number; playRequested later loads "/<track>.mid" from the resources and starts it, but only when
 * MainScreen.settings[0] is on and the track differs from the one playing. stopMusic and
 * releasePlayer tear down the single static Player that these methods share, and they are
 * synchronized with playRequested.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {

    public static boolean enabled;
    /**
     * Index of the currently loaded MIDI track (-1 = none).
     */
    static int currentTrack = -1;
    static Player player = null;
    /**
     * Pending track number, or -1 when nothing is queued; playRequested clears it whether or not a
     * track was started.
     */
    static int requestedTrack = -1;

    /**
     * Stops the currently playing music.
     */
    public final synchronized void stopMusic() {
        // Does nothing unless a track actually started, because currentTrack stays -1 when loading
        // fails.
        if (player != null && currentTrack != -1) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            releasePlayer();
            currentTrack = -1;
        }
    }

    /**
     * Requests a new MIDI track to be played.
     *
     * @param track The track index to play.
     */
    public final void requestTrack(int track) {
        // Only stores the number, so the caller does no loading; if several requests arrive before
        // the next playRequested, only the last one plays.
        requestedTrack = track;
    }

    /**
     * Plays the most recently requested track.
     */
    public final synchronized void playRequested() {
        if (requestedTrack == -1) {
            return;
        }
        int track = requestedTrack;

        if (MainScreen.settings[0] && track != currentTrack) {
            // Tears down the old player first, because the static field holds only one player.
            stopMusic();

            InputStream stream = null;
            try {
                stream = getClass().getResourceAsStream((new StringBuffer()).
                        append("/").append(track).append(".mid").toString());

                // Realizing and prefetching load the whole file, after which the stream is no
                // longer needed; the finally block closes it if an exception came earlier.
                player = Manager.createPlayer(stream, "audio/midi");
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();

                stream.close();
                stream = null;
                // Sets up long looping, rewinds to the start and then begins playback;
                // currentTrack is updated only after start succeeds.
                player.setLoopCount(65535);
                player.setMediaTime(0L);

                player.start();
                currentTrack = track;
            } catch (IOException e) {
                releasePlayer();
            } catch (MediaException e) {
                releasePlayer();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        requestedTrack = -1;
    }

    public synchronized void playerUpdate(Player player,
                                          String event, Object data) {
        if (event.equals(PlayerListener.STOPPED)) {
        }
    }

    /**
     * Releases the current MIDI player resources.
     */
    public synchronized void releasePlayer() {
        // Frees the player's media resources, then closes it and clears the field.
        if (player != null) {
            try {
                player.deallocate();
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }
    }
}
