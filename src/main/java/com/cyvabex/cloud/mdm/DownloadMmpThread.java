package com.cyvabex.cloud.mdm;

/**
 * Runs Mdm's native download of the media parameter profile off the calling thread. Its result
 * code is not passed back; Mdm.DownloadMmp has already returned 0.
 */
class DownloadMmpThread extends Thread {
  @Override
  public void run() {
    Mdm.NativeDownloadMmp();
  }
}
