package com.DalleNex;

final class PlatformRequestThread extends Thread {
   private final String url;

   PlatformRequestThread(String url) {
      this.url = url;
   }

   /**
    * The MIDlet quits after the request whether or not it throws.
    */
   public final void run() {
      try {
         GameController.midlet2.platformRequest(this.url);
         GameController.midlet2.quit();
      } catch (Exception e) {
         GameController.midlet2.quit();
      }

   }
}
