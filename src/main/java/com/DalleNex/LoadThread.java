package com.DalleNex;

final class LoadThread extends Thread {

    public final void run() {
        // Locks the shared array so a load and a release never touch the track at the same time.
        synchronized(ResourceLoader.getTracks()) {
            try {
                // With sound off nothing is loaded, but busy is still cleared below.
                if (GameController.soundOn) {
                    // Release the occupied slot before loading the new one
                    try {
                        if (ResourceLoader.getCurrentSlot() != -1) {
                            if (ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()] != null) {
                                ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()].stop();
                                ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()].release();
                                // The old track is stopped and released before its slot is reused;
                                // failures are ignored so the new load still runs.
                                MediaTrack.removeTrack(ResourceLoader.getCurrentSlot());
                            }
                        }
                    } catch(Exception e) {}
                    
                    ResourceLoader.resetSlot(0);
                    
                    // Create and load the new audio track into the slot
                    ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()]
                        = MediaTrack.create(ResourceLoader.getTrackIds()[ResourceLoader.getPendingTrack()]);
                    ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()].setLoopCount(ResourceLoader.getPendingLoopCount());
                    ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()].ensureLoaded();
                    
                    // A play that fails ends the load in the catch below, so busy is still
                    // cleared and a later request can load again.
                    ResourceLoader.getTracks()[ResourceLoader.getCurrentSlot()].play();
                }
            } catch(Exception e) {}
            
            // Runs even after a failed load, so later requests can start a new thread.
            ResourceLoader.clearBusy(false);
        }
    }

}
