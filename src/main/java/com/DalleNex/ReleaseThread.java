/*
 * Stops the track in slot 0 on its own thread while holding the tracks array lock, which
 * LoadThread also takes; unless keepAlive is set, it also releases and clears the slot.
 */
package com.DalleNex;

final class ReleaseThread extends Thread {

    public final void run() {
        synchronized(ResourceLoader.getTracks()) {
            try {
                if (ResourceLoader.getTracks()[0] != null) {
                    ResourceLoader.getTracks()[0].stop();

                    if (!ResourceLoader.keepAlive) {
                        ResourceLoader.getTracks()[0].release();
                        ResourceLoader.getTracks()[0] = null;
                    }
                }
            } catch(Exception e) {}
        }
    }

}
