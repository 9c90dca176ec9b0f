/*
 * Hands a URL to the MIDlet's platformRequest on its own thread, then quits the MIDlet whether or
 * not the request throws.
 */
package com.DalleNex;

final class PlatformRequestThread extends Thread {
   private final String url;

   PlatformRequestThread(String url) {
      this.url = url;
   }

   public final void run() {
      try {
         GameController.midlet.platformRequest(this.url);
         GameController.midlet.quit();
      } catch (Exception e) {
         GameController.midlet.quit();
      }

   }
}
