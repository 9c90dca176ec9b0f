/*
 * Plays music one track at a time in slot 0 of the tracks array and does the slow work on
 * background threads. enqueue stores the requested track and starts a LoadThread unless busy is
 * set; while busy is set, only the stored values change. startUnload starts a ReleaseThread. Both
 * threads read this state through the package getters and lock the tracks array.
 */
package com.DalleNex;

public final class ResourceLoader {

    private static int[]          trackIds;

    private static MediaTrack[]   tracks;

    /**
     * -1 means no track has been loaded since setTrackIds or the last full unload.
     */
    private static int            currentSlot   = -1;

    // Background thread fields
    private static int            pendingTrack;
    private static int            pendingLoopCount;

    /**
     * Set when enqueue starts a LoadThread; that thread clears it through clearBusy as it
     * finishes.
     */
    private static boolean        busy;
    private static Thread         worker;
    protected static boolean	  keepAlive;
    
    public static final synchronized void setTrackIds(int[] ids) {
        trackIds = ids;
        tracks    = new MediaTrack[1];
        
        // Reset slot
        currentSlot = -1;
    }

    /**
     * Every request queues loop count -1, the value that retryPending tests for.
     */
    public static void playTrack(int trackIndex, int loopCount) {
        enqueue(trackIndex, -1, false);
    }

    private static void enqueue(int trackIndex, int loopCount, boolean dummy) {
        pendingLoopCount = loopCount;
        pendingTrack       = trackIndex;
        
        // Already running; only the pending values are updated
        if (busy) {
            return;
        }
        
        busy   = true;
        worker = new LoadThread();
        worker.start();
    }

    public static void retryPending() {
        if (currentSlot == -1) return;
        // Re-queues the pending track when it is not reported as playing; does nothing before the
        // first load or after a full unload, since both leave currentSlot at -1.
        if (pendingLoopCount == -1 && !isPlaying(pendingTrack)) {
            enqueue(pendingTrack, pendingLoopCount, false);
        }
    }

    public static void unload() {
        startUnload(false);
    }

    public static void unloadKeep() {
        startUnload(true);
    }

    private static void startUnload(boolean keep) {
        if (currentSlot == -1) return;
        // Set before the thread starts, because ReleaseThread reads it when it runs.
        keepAlive = keep;
        new ReleaseThread().start();
        if (!keep) {
            currentSlot = -1;
            pendingTrack   = -1;
        }
    }

    public static boolean isPlaying(int trackIndex) {
        try {
            if (pendingTrack != trackIndex) return false;
            if (tracks[0] == null) return false;
            // Counts as playing only for the last requested track, and only while slot 0 reports
            // status 2.
            if (tracks[0].getStatus() == 2) return true;
            return false;
        } catch(Exception e) { return false; }
    }

	static MediaTrack[] getTracks() {
		return tracks;
	}

	static int getCurrentSlot() {
		return currentSlot;
	}

	static int resetSlot(int i) {
        currentSlot = 0;
		return currentSlot;
	}

	static int[] getTrackIds() {
		return trackIds;
	}

	static int getPendingTrack() {
		return pendingTrack;
	}

	static int getPendingLoopCount() {
		return pendingLoopCount;
	}

	static boolean clearBusy(boolean flagstate) {
        busy   = false;
		return false;
	}

}
