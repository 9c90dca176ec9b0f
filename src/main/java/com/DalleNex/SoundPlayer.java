package com.DalleNex;

/** Plays sound tracks through a single player. */
public final class SoundPlayer {

    private static int[] trackIds;
    private static MediaTrack[] players;
    private static int currentIndex = -1;
    private static int currentTrack;
    private static int currentLoop;

    /** Set the list of track IDs available for playback. */
    public static final synchronized void setTrackIds(int[] ids) {
        // There is only one player slot. A player held before is stopped and closed first (before
        // the first list there is none, and releasePlayer's catch covers the missing slot).
        stop();
        trackIds = ids;
        players = new MediaTrack[1];
        currentIndex = -1;
    }

    /** Starts the given track with loop count -1; the {@code loop} argument is ignored. */
    public static void playTrack(int trackId, int loop) {
        startPlayer(trackId, -1, false);
    }

    /**
     * At most one track plays at a time, and the previous one is stopped and closed first. The
     * track and loop are recorded even when sound is off, so resumeIfStopped can restart later.
     */
    private static void startPlayer(int trackId, int loop, boolean resume) {
        currentLoop = loop;
        currentTrack = trackId;
        try {
            if (!GameController.soundOn) return;
            try {
                if (currentIndex != -1 && players[currentIndex] != null) {
                    players[currentIndex].stop();
                    players[currentIndex].release();
                    MediaTrack.removeTrack(currentIndex);
                }
            } catch (Exception e) {
            }
            currentIndex = 0;
            // trackId is an index into trackIds, not the id itself.
            players[currentIndex] = MediaTrack.create(trackIds[currentTrack]);
            players[currentIndex].setLoopCount(currentLoop);
            players[currentIndex].ensureLoaded();
            try {
                players[currentIndex].play();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts only looping tracks (loop -1) that have stopped. After stop() the index is -1, so
     * nothing is resumed. After close() the track is kept and can be restarted.
     */
    public static void resumeIfStopped() {
        if (currentIndex != -1 && currentLoop == -1
                && !isPlaying(currentTrack)) {
            startPlayer(currentTrack, currentLoop, false);
        }
    }

    public static void stop() {
        releasePlayer(false);
    }

    public static void close() {
        releasePlayer(true);
    }

    private static void releasePlayer(boolean keepTrack) {
        try {
            if (players[0] != null) {
                players[0].stop();
                players[0].release();
                players[0] = null;
            }
        } catch (Exception e) {
        }
        if (!keepTrack) {
            currentIndex = -1;
            currentTrack = -1;
        }
    }

    public static boolean isPlaying(int trackId) {
        try {
            if (currentTrack != trackId) return false;
            if (players[0] == null) return false;
            // Only player state 2 counts as playing. Any exception counts as not playing.
            if (players[0].getStatus() == 2) return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
