package com.cyvabex.cloud.mdm;

/**
 * Runs Mdm's native upload of this device's media parameter profile, under the given device id,
 * off the calling thread. Its result code is not passed back.
 */
class UploadMmpThread extends Thread {
  private final String mDeviceId;

  UploadMmpThread(String strDeviceId) {
    mDeviceId = strDeviceId;
  }

  @Override
  public void run() {
    Mdm.NativeUploadMmp(mDeviceId);
  }
}
