/*
 * Wraps one MMAPI Player that plays a MIDI resource, and tracks its life in state. create loads
 * the bytes and registers the track in the static tracks vector, whose index also decides whether
 * the track handles video. run, which ensureLoaded calls directly, creates, realizes and
 * prefetches the player. play loads on demand and starts from the beginning, stop returns the
 * track to ready, and release frees the player so the next play reloads. playerUpdate, registered
 * as the listener, handles end of media, device loss and recovery, and errors; failures reach
 * callers as unchecked rethrows through sneakyThrow.
 */
package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class MediaTrack implements PlayerListener, Runnable {

    /**
     * A track's position in this vector is its identity for videoTrack checks and error messages;
     * removeTrack shifts later tracks down one index.
     */
    private static Vector tracks = new Vector();
    /**
     * -1 means no track owns video.
     */
    private static int videoTrack = -1;
    private static boolean flag = false;
    private static boolean videoVisible = true;
    private static int volume = 0;
    private static int nextId = 0;
    private static int videoHeight = -1;
    private static int videoWidth = -1;
    /**
     * -1 means no limit on the number of tracks.
     */
    private static int maxTracks = -1;
    private String locator = null;
    private byte[] data = null;
    private InputStream stream = null;
    private String contentType = null;
    /**
     * 0 means not loaded, -1 load failed, 1 ready and 2 playing; 3 is treated as ready by play and
     * as playing by stop.
     */
    private int state = 0;
    private long mediaTime = 0L;
    /**
     * Passed to the player in play; 1 plays once.
     */
    private int loopCount = 1;
    private Exception loadError = null;
    /**
     * Set when device loss interrupts playback, so deviceAvailable can restart it.
     */
    private boolean pendingPlay = false;
    private Player player;
    private static VideoControl videoControl;

    static void reset() {
    }

    public static MediaTrack create(int id) {
        String inputContentType = "audio/midi";
        byte[] inputData = ResourceReader.loadBytes(id);

            MediaTrack track = new MediaTrack();
            track.data = inputData;
            track.stream = null;
            track.locator = null;
            track.contentType = inputContentType;
            // With no limit the track is always appended.
            if (maxTracks == -1) {
                tracks.addElement(track);
                return track;
            }
            if (tracks.size() < maxTracks) {
                tracks.addElement(track);
                return track;
            }

            // At the limit an empty slot is reused, and with none left, create throws.
            for (int j = 0; j < tracks.size(); j++)
                if (tracks.elementAt(j) == null) {
                    tracks.setElementAt(track, j);
                    return track;
                }

            throw sneakyThrow(new Exception("The media array is full"));

    }

    public static boolean removeTrack(int index) {
        if (index >= 0 && index < tracks.size()) {
            tracks.removeElementAt(index);
            return true;
        } else {
            return false;
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        if (source == player) {
            try {
                // At end of media a single-play track goes back to ready, so play can start it
                // again.
                if ("endOfMedia".equals(event)) {
                    mediaTime = 0L;
                    if (loopCount == 1) {
                        state = 1;
                        return;
                    }
                } else if (event.equals("deviceUnavailable")) {
                    if (state == 2) {
                        // stop clears pendingPlay, so the flag is set after stop to remember the
                        // interrupted playback.
                        stop();
                        pendingPlay = true;
                        return;
                    }
                } else if (event.equals("deviceAvailable")) {
                    // A realized player must be prefetched again before it can resume.
                    if (player.getState() == Player.REALIZED) {
                        player.prefetch();
                        waitForState(Player.PREFETCHED);
                    }
                    if (pendingPlay) {
                        play();
                        pendingPlay = false;
                        return;
                    }
                } else if ("durationUpdated".equals(event)) {
                    ((Long) eventData).longValue();
                } else if ("error".equals(event)) {
                    // An error stops and frees the player, returning the track to state 0 so the
                    // next play reloads it.
                    stop();
                    release();
                }
            } catch (Exception exception) {
                new StringBuffer().append("MADMedia::playerUpdate: ").append(exception.getMessage()).toString();
            }
        }
    }

    /**
     * Runs on the calling thread when ensureLoaded calls it, and only the track at index
     * videoTrack gets video setup.
     */
    public final void run() {
        VideoControl control = null;
        loadError = null;
        try {
            if (data != null) {
                player = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
            } else {
                throw new Exception("Unsupported datas");
            }
            player.addPlayerListener(this);
            player.realize();
            waitForState(Player.REALIZED);
            if (tracks.indexOf(this) == videoTrack) {
                control = (VideoControl) player.getControl("VideoControl");
                videoControl = control;
                if (control != null) {
                    try {
                        control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, AppScreen.canvas);

                    } catch (Exception exception1) {}
                    try {
                        control.setDisplayLocation(0, 0);

                    } catch (Exception exception2) {}
                    // A preset video size wins; otherwise the source size is kept in the static
                    // fields for later tracks.
                    if (videoWidth == -1)
                        videoWidth = control.getSourceWidth();
                    if (videoHeight == -1)
                        videoHeight = control.getSourceHeight();

                    try {
                        control.setDisplaySize(videoWidth, videoHeight);

                    } catch (Exception exception3) {}
                    try {
                        control.setDisplayFullScreen(false);

                    } catch (Exception exception4) {}
                    // The dirty rectangle covers the video area when video is visible and is empty
                    // otherwise; serviceRepaints then paints synchronously before prefetch.
                    if (videoVisible) {
                        GameCanvas.dirtyX = 0;
                        GameCanvas.dirtyY = 0;
                        GameCanvas.dirtyWidth = videoWidth;
                        GameCanvas.dirtyHeight = videoHeight;
                    } else {
                        GameCanvas.dirtyX = 0;
                        GameCanvas.dirtyY = 0;
                        GameCanvas.dirtyWidth = 0;
                        GameCanvas.dirtyHeight = 0;
                    }
                    AppScreen.canvas.repaint();
                    AppScreen.canvas.serviceRepaints();
                }
            }
            player.prefetch();
            waitForState(Player.PREFETCHED);

            mediaTime = 0L;
            state = 1;
        } catch (Exception exception) {
            // The error is kept so the next play rethrows it; the player is closed and state
            // becomes -1.
            loadError = new Exception((new StringBuffer()).append("Load error : ").append(exception.getMessage()).toString());
            state = -1;
            if (player != null)
                player.close();
        }
    }

    /**
     * Polls once a second for up to 3,000,000 ms (50 minutes) and stops early if the sleep is
     * interrupted; it throws if the player is still not in target.
     */
    private void waitForState(int target) {
        long deadline = System.currentTimeMillis() + 3000000L;
        while (getState() != target && System.currentTimeMillis() <= deadline) {
            try {
                Thread.sleep(1000L);
            } catch (Exception exception) {
                break;
            }
        }

        if (getState() != target)
            throw sneakyThrow(new Exception("Waiting for state - Timeout"));
    }

    private int getState() {
        return player.getState();
    }

    public final void ensureLoaded() {
        // A failed load is retried, with state reset to 0 before loading again.
        if (state == 0 || state == -1) {
            state = 0;
            run();
        }
    }

    public final void play() {
        if (state == 0)
            ensureLoaded();
        // After a failed load, play rethrows the stored load error.
        if (state == -1 && loadError != null)
            throw sneakyThrow(loadError);
        // A playing track is stopped first, so play always restarts from the start.
        if (state == 2)
            stop();
        if (state == 1 || state == 3) {
            try {
                if (tracks.indexOf(this) == videoTrack && videoControl != null)
                    videoControl.setVisible(videoVisible);

                // Applies the stored loop count now that the player is ready.
                setLoopCount(loopCount);
                // setMediaTime is not allowed on an unrealized player.
                if (player.getState() != Player.UNREALIZED)
                    player.setMediaTime(0L);
                player.start();
                waitForState(Player.STARTED);

                state = 2;
            } catch (Exception exception) {
                throw sneakyThrow(new Exception((new StringBuffer()).append("[Track ").append(tracks.indexOf(this)).append("] Play error : ").append(exception.getMessage()).toString()));
            }
        }
    }

    public final void stop() {
        if (state == 2 || state == 3) {
            mediaTime = 0L;
            try {
                player.stop();
                if (tracks.indexOf(this) == videoTrack && videoControl != null)
                    videoControl.setVisible(false);

                state = 1;
            } catch (Exception exception) {
                throw sneakyThrow(new Exception((new StringBuffer()).append("[Track ").append(tracks.indexOf(this)).append("] Stop error : ").append(exception.getMessage()).toString()));
            }
        }
        pendingPlay = false;
    }

    public final void release() {
        // Only a loaded track has a player to free; afterwards state 0 makes the next play reload
        // from data.
        if (state != -1 && state != 0) {
            stop();
            try {
                player.deallocate();
                player.removePlayerListener(this);
                player.close();
                player = null;
                if (tracks.indexOf(this) == videoTrack)
                    videoControl = null;

                state = 0;
            } catch (Exception exception) {
                throw sneakyThrow(new Exception((new StringBuffer()).append("[Track ").append(tracks.indexOf(this)).append("] Release error : ").append(exception.getMessage()).toString()));
            }
        }
    }

    public final void setLoopCount(int count) {
        try {
            // Player.setLoopCount rejects 0, so 0 is taken as 1.
            if (count == 0)
                count = 1;
            loopCount = count;
            // Before the player is ready the count is only stored, and play applies it later.
            if (state == 1 || state == 3) {
                player.setLoopCount(loopCount);
            }
        } catch (Exception exception) {
            throw sneakyThrow(new Exception((new StringBuffer()).append("[Track ").append(tracks.indexOf(this)).append("] ").append(exception.getMessage()).toString()));
        }
    }

    public final int getStatus() {
        return state;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape. The RuntimeException return type
        // only lets callers write throw sneakyThrow(...), since this method never returns.
        throw (T) thrown;
    }
}
