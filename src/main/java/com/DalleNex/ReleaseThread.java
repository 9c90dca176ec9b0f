package com.DalleNex;

final class ReleaseThread extends Thread {

    public final void run() {
        synchronized(ResourceLoader.getTasks()) {
            try {
                if (ResourceLoader.getTasks()[0] != null) {
                    ResourceLoader.getTasks()[0].stop();

                    // With keepAlive set the track is only stopped, so it can be played again
                    // without reloading.
                    if (!ResourceLoader.keepAlive) {
                        ResourceLoader.getTasks()[0].release();
                        ResourceLoader.getTasks()[0] = null;
                    }
                }
            } catch(Exception e) {}
        }
    }

}
