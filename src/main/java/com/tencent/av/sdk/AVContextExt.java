/*
 * Extends AVContext with a factory that loads three native libraries once and creates the context
 * natively, plus a room entry that passes the inherited context to native code.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.util.Log;

public class AVContextExt
  extends AVContext
{
  static final String TAG = "SdkJni";
  private static boolean mIsSoloaded = false;
  
  /**
   * Returns null when library loading fails; a failed load is retried on the next call because the
   * flag stays false.
   */
  public static AVContextExt createContextExt(Config config)
  {
    if (!mIsSoloaded) {
      try
      {
        System.loadLibrary("xplatform");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("qavsdk");
        mIsSoloaded = true;
        Log.e("SdkJni", "createContextExt loadLibrary Success");
      }
      catch (UnsatisfiedLinkError e)
      {
        e.printStackTrace();
        Log.e("SdkJni", "createContextExt LoadLibrary Error");
      }
    }
    Log.e("SdkJni", "createContextExt ");
    if (mIsSoloaded) {
      return createContextExtNative(config);
    }
    return null;
  }
  
  static native AVContextExt createContextExtNative(Config config);
  
  public void enterRoom(AVRoomMultiEmbed.Delegate delegate, AVRoom.Info info)
  {
    enterRoomExtNative(this.mContext, delegate, info);
  }
  
  native void enterRoomExtNative(Context context, AVRoomMultiEmbed.Delegate delegate, AVRoom.Info info);
  
  public native AVRoomMultiEmbed getRoomExt();
  
  /**
   * Extra native settings; all default to zero, or null for extraData.
   */
  public static class Config
    extends AVContext.Config
  {
    static final String TAG = "SdkJni";
    public long abilityBitmap = 0L;
    public byte busType = 0;
    public byte[] extraData = null;
    public byte roomMode = 0;
  }
}
