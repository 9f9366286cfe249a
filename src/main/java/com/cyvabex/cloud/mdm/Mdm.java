/*
 * Drives a native audio test harness from Android. configAudioTestMode picks a call mode, output
 * stream, input source and echo-cancellation choice for a preset or remotely pushed test mode, and
 * stores them in three static fields. startRec, stopRec, startPlay and stopPlay then read those
 * fields to open and close ZmfAudio devices around native AMR recording and playback, so
 * configAudioTestMode must run first; until then both device ids are null and iAecMode is 0.
 * SaveAudioMode maps the same presets to short labels for native code, getAmrDuration estimates a
 * recording's length by walking its frames, and DownloadMmp and UploadMmp start background threads
 * and return at once.
 */
package com.cyvabex.cloud.mdm;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.cyvabex.cloud.zmf.ZmfAudio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class Mdm {
  static {
    // If the library fails to load, the error is only logged and the class still initialises; each
    // native method below then throws UnsatisfiedLinkError when called.
    try {
      System.loadLibrary("mdm");
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
      Log.e("mdm", "loadLibrary failed!");
    }
  }

  //Audio quality Test mode
  static native int GetAndroidAudioMode();

  static native String GetAndroidAudioOutputDevice();

  static native String GetAndroidAudioInputDevice();

  static native int GetAndroidAudioModeByType(int iType);

  static native String GetAndroidAudioOutputDeviceByType(int iType);

  static native String GetAndroidAudioInputDeviceByType(int iType);

  //OS Controls
  static native boolean GetOsAgc();

  static native boolean GetOsAec();

  /**
   * Each branch sets the AudioManager mode and fills sAudioOutputId, sAudioInputId and iAecMode (1
   * for the OS echo canceller, 0 otherwise), which stay in effect for later record and play calls.
   * Speakerphone is turned on after the switch for every mode.
   */
  public static void configAudioTestMode(AUDIO_TEST_MODE eAudioMode, Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    switch (eAudioMode) {
      case AUDIO_TEST_MODE_DEFAULT:
        // RELEASE is compared as a string, lexicographically: "4.4.4" passes this test, "4.1.2"
        // falls to the MIC branch below, and "4.3" reaches the MODE_IN_COMMUNICATION branch. Newer
        // releases pass through the SDK_INT check.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT
            || android.os.Build.VERSION.RELEASE.compareTo("4.4.2") >= 0) {
          //4.4.2以上，设置MODE_NORMAL，输出设备为STREAM_VOICE_CALL(扬声器), 输入设备为VOICE_COMMUNICATION
          audioManager.setMode(AudioManager.MODE_NORMAL);
          sAudioOutputId = "STREAM_VOICE_CALL";
          sAudioInputId = "VOICE_COMMUNICATION";
          iAecMode = 0;
        } else if (android.os.Build.VERSION.RELEASE.compareTo("4.2") < 0) {
          //4.2以下，设置MODE_NORMAL，输出设备为STREAM_VOICE_CALL(扬声器), 输入设备为MIC
          audioManager.setMode(AudioManager.MODE_NORMAL);
          sAudioOutputId = "STREAM_VOICE_CALL";
          sAudioInputId = "MIC";
          iAecMode = 0;
        } else {
          //4.2～4.4，设置MODE_IN_COMMUNICATION，输出设备为STREAM_VOICE_CALL(扬声器), 输入设备为VOICE_COMMUNICATION
          audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
          sAudioOutputId = "STREAM_VOICE_CALL";
          sAudioInputId = "VOICE_COMMUNICATION";
          iAecMode = 0;
        }
        break;
      case AUDIO_TEST_MODE1:
        //描述: 设置为MODE_NORMAL, 输出设备使用STREAM_VOICE_CALL(扬声器)，输入设备使用MIC，关闭系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: MIC
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "MIC";
        iAecMode = 0;
        break;

      case AUDIO_TEST_MODE2:
        //描述: 设置为MODE_NORMAL, 输出设备使用STREAM_VOICE_CALL(扬声器)，输入设备使用MIC，启用系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: MIC
        //AEC算法类型: OS AEC(android系统的回声消除)
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "MIC";
        iAecMode = 1;
        break;

      case AUDIO_TEST_MODE3:
        //描述: 设置为MODE_NORMAL, 输出设备使用STREAM_VOICE_CALL(扬声器),输入设备使用VOICE_COMMUNICATION，关闭系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: VOICE_COMMUNICATION
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "VOICE_COMMUNICATION";
        iAecMode = 0;
        break;

      case AUDIO_TEST_MODE4:
        //描述: 设置为MODE_NORMAL, 输出设备使用STREAM_VOICE_CALL(扬声器),输入设备使用VOICE_COMMUNICATION，启用系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: VOICE_COMMUNICATION
        //AEC算法类型: OS AEC(android系统的回声消除)
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "VOICE_COMMUNICATION";
        iAecMode = 1;
        break;

      case AUDIO_TEST_MODE5:
        //描述: 设置为MODE_IN_COMMUNICATION, 输出设备使用STREAM_VOICE_CALL(扬声器)，输入设备使用MIC，关闭系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: MIC
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "MIC";
        iAecMode = 0;
        break;

      case AUDIO_TEST_MODE6:
        //描述: 设置为MODE_IN_COMMUNICATION, 输出设备使用STREAM_VOICE_CALL(扬声器)，输入设备使用MIC，启用系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: MIC
        //AEC算法类型: OS AEC(android系统的回声消除)
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "MIC";
        iAecMode = 1;
        break;

      case AUDIO_TEST_MODE7:
        //描述: 设置为MODE_IN_COMMUNICATION, 输出设备使用STREAM_MUSIC(外放)，输入设备使用VOICE_COMMUNICATION，关闭系统AEC.
        //输出设备: STREAM_MUSIC
        //输入设备: VOICE_COMMUNICATION
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        sAudioOutputId = "STREAM_MUSIC";
        sAudioInputId = "VOICE_COMMUNICATION";
        iAecMode = 0;
        break;

      case AUDIO_TEST_MODE8:
        //描述: 设置为MODE_IN_COMMUNICATION, 输出设备使用STREAM_VOICE_CALL(扬声器)，输入设备使用VOICE_COMMUNICATION，启用系统AEC.
        //输出设备: STREAM_VOICE_CALL
        //输入设备: VOICE_COMMUNICATION
        //AEC算法类型: OS AEC(android系统的回声消除)
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        sAudioOutputId = "STREAM_VOICE_CALL";
        sAudioInputId = "VOICE_COMMUNICATION";
        iAecMode = 1;
        break;

      case AUDIO_TEST_MODE_REMOTE: {
        //描述: 按远程推送的mmp配置设置通话模式、输出/输入设备及AEC类型
        int iTmpMode = GetAndroidAudioModeByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());
        String strAudioOut = GetAndroidAudioOutputDeviceByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());
        String strAudioIn = GetAndroidAudioInputDeviceByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());

        //audio mode
        if (iTmpMode == 0) {
          audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if (iTmpMode == 3) {
          audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        //audio device
        if (strAudioOut.equals("STREAM_VOICE_CALL")) {
          sAudioOutputId = "STREAM_VOICE_CALL";
        } else if (strAudioOut.equals("STREAM_MUSIC")) {
          sAudioOutputId = "STREAM_MUSIC";
        }

        if (strAudioIn.equals("VOICE_COMMUNICATION")) {
          sAudioInputId = "VOICE_COMMUNICATION";
        } else if (strAudioIn.equals("MIC")) {
          sAudioInputId = "MIC";
        }

        // GetOsAec takes no section argument, so unlike the calls above it is not tied to the
        // remote section.
        if (GetOsAec()) {
          iAecMode = 1;
        } else {
          iAecMode = 0;
        }
      }
      break;
    }

    audioManager.setSpeakerphoneOn(true);
  }

  /**
   * Opens the input chosen by configAudioTestMode before enabling native AEC and starting the
   * recorder. iAecMode 0 selects AEC_SDE (ordinal 4) and 1 selects AEC_OS (ordinal 1).
   */
  public static void startRec(String strFileName) {
    ZmfAudio.inputStart(sAudioInputId, 16000, 1, iAecMode, -1);
    DspSetAecEnable(true);
    if (iAecMode == 0) {
      DspSetAecMode(AEC_TYPE.AEC_SDE.ordinal());
    } else {
      DspSetAecMode(AEC_TYPE.AEC_OS.ordinal());
    }

    // Records as EN_MME_FILE_AMR (ordinal 8); a non-zero result is only logged and the caller gets
    // no sign of failure.
    int iRet = RecMicStart(strFileName, EN_MME_FILE_TYPE.EN_MME_FILE_AMR.ordinal());
    if (iRet != 0) {
      Log.e("sample", "startRecordFailed!");
    }
  }

  /**
   * Stops the native recorder before closing the input, reversing startRec; reconfiguring the mode
   * between the two calls would hand inputStop a different id from the one startRec opened.
   */
  public static void stopRec() {
    RecMicStop();
    ZmfAudio.inputStop(sAudioInputId);
  }

  /**
   * escapeSeconds is passed as the native play-time argument with a play count of 0, and the
   * output device opens after native playback starts; stopPlay undoes both in the same order.
   */
  public static void startPlay(String strFileName, int escapeSeconds) {
    RecPlayStart(strFileName, EN_MME_FILE_TYPE.EN_MME_FILE_AMR.ordinal(), escapeSeconds, 0);
    ZmfAudio.outputStart(sAudioOutputId, 16000, 1);
  }

  public static void stopPlay() {
    RecPlayStop();
    ZmfAudio.outputStop(sAudioOutputId);
  }

  public static long getMicLevel() {
    return MicGetLv();
  }

  public static long getSpeakerLevel() {
    return SpkGetLv();
  }

  /**
   * Translates a preset into four labels: mode "SYS" for MODE_NORMAL or "VoIP" for
   * MODE_IN_COMMUNICATION, output "SYS" for STREAM_VOICE_CALL or "MUSIC" for STREAM_MUSIC, input
   * "SYS" for MIC or "VoIP" for VOICE_COMMUNICATION, and AEC "OS" or "SDE". It does not touch
   * AudioManager or the static fields, and returns true whatever the native call returns.
   */
  public static boolean SaveAudioMode(AUDIO_TEST_MODE eAudioMode) {
    // Each case overrides only the labels that differ from these defaults; for example MODE5
    // changes mode, output and input and leaves AEC at "SDE".
    String strAudioMode = "SYS";
    String strAudioOut = "MUSIC";
    String strAudioIn = "VoIP";
    String strAec = "SDE";
    switch (eAudioMode) {
      case AUDIO_TEST_MODE1:
        strAudioOut = "SYS";
        strAudioIn = "SYS";
        break;

      case AUDIO_TEST_MODE2:
        strAec = "OS";
        strAudioOut = "SYS";
        strAudioIn = "SYS";
        break;

      case AUDIO_TEST_MODE3:
        strAudioOut = "SYS";
        break;

      case AUDIO_TEST_MODE4:
        strAec = "OS";
        strAudioOut = "SYS";
        break;

      case AUDIO_TEST_MODE5:
        strAudioOut = "SYS";
        strAudioIn = "SYS";
        strAudioMode = "VoIP";
        break;

      case AUDIO_TEST_MODE6:
        strAec = "OS";
        strAudioOut = "SYS";
        strAudioIn = "SYS";
        strAudioMode = "VoIP";
        break;

      case AUDIO_TEST_MODE7:
        strAudioOut = "MUSIC";
        strAudioMode = "VoIP";
        break;

      case AUDIO_TEST_MODE8:
        strAec = "OS";
        strAudioOut = "SYS";
        strAudioMode = "VoIP";
        break;

      // Mirrors the version branches of configAudioTestMode so the saved labels match what that
      // method applies.
      case AUDIO_TEST_MODE_DEFAULT:
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT
            || android.os.Build.VERSION.RELEASE.compareTo("4.4.2") >= 0) {
          strAudioMode = "SYS";
          strAudioOut = "SYS";
          strAudioIn = "VoIP";
          strAec = "SDE";
        } else if (android.os.Build.VERSION.RELEASE.compareTo("4.2") < 0) {
          strAudioMode = "SYS";
          strAudioOut = "SYS";
          strAudioIn = "SYS";
          strAec = "SDE";
        } else {
          strAudioMode = "VoIP";
          strAudioOut = "SYS";
          strAudioIn = "VoIP";
          strAec = "SDE";
        }
        break;

      case AUDIO_TEST_MODE_REMOTE: {
        int iTmpMode = GetAndroidAudioModeByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());
        String strAudioOutTmp = GetAndroidAudioOutputDeviceByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());
        String strAudioInTmp = GetAndroidAudioInputDeviceByType(EN_MDM_PROV_SECTION.EN_MDM_MMP_REMOTE.ordinal());

        //audio mode
        if (iTmpMode == AudioManager.MODE_IN_COMMUNICATION) {
          strAudioMode = "VoIP";
        }

        //audio device
        if (!strAudioOutTmp.equals("STREAM_MUSIC")) {
          strAudioOut = "SYS";
        }

        if (!strAudioInTmp.equals("VOICE_COMMUNICATION")) {
          strAudioIn = "SYS";
        }

        if (GetOsAec()) {
          strAec = "OS";
        }
      }
    }
    SaveAudioMode(strAudioMode, strAudioOut, strAudioIn, strAec);
    return true;
  }

  /**
   * Walks the file from offset 6, reading one header byte per frame to find the next frame, and
   * returns the frame count times 20. Files of 6 bytes or fewer skip the loop and return 0.
   */
  public static long getAmrDuration(File file) throws IOException {
    long duration = 0;
    // Indexed by bits 3 to 6 of each frame's header byte; the entry plus one is how far pos
    // advances to the next header.
    int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    RandomAccessFile randomAccessFile = null;
    try {
      randomAccessFile = new RandomAccessFile(file, "rw");
      long length = file.length();//文件的长度
      int pos = 6;//设置初始位置
      int frameCount = 0;//初始帧数
      int packedPos = -1;

      byte[] datas = new byte[1];//初始数据,每一个frame中的第一个byte
      while (pos < length) {
        randomAccessFile.seek(pos);
        if (randomAccessFile.read(datas, 0, 1) != 1) {
          // On a short read, the size estimate (length - 6) / 650 is taken and the loop stops; the
          // frames already counted are still added below.
          duration = length > 0 ? ((length - 6) / 650) : 0;
          break;
        }
        // The mask keeps the index in 0..15 even when the signed byte is sign-extended by the
        // shift, so it always falls inside the 16-entry table. Example: byte 0x3C gives (0x3C >>
        // 3) & 0x0F = 7 and packedSize[7] = 31, so pos moves 32 bytes; zero entries move pos by
        // just 1.
        packedPos = (datas[0] >> 3) & 0x0F;
        pos += packedSize[packedPos] + 1;
        frameCount++;
      }

      duration += frameCount * 20;//帧数*20
    } finally {
      if (randomAccessFile != null) {
        randomAccessFile.close();
      }
    }
    return duration;
  }

  //AUDIO_TEST_MODE1～AUDIO_TEST_MODE8是根据AEC算法的类型(OS AEC, SDE),通话模式(MODE_NORMAL,
  // MODE_IN_COMMUNICATION)，输入设备(VOICE_COMMUNICATION, MIC)和输出设备(STREAM_VOICE_CALL,
  //STREAM_MUSIC)的组合来预置的
  public enum AUDIO_TEST_MODE {
    AUDIO_TEST_MODE_DEFAULT,
    AUDIO_TEST_MODE1,
    AUDIO_TEST_MODE2,
    AUDIO_TEST_MODE3,
    AUDIO_TEST_MODE4,
    AUDIO_TEST_MODE5,
    AUDIO_TEST_MODE6,
    AUDIO_TEST_MODE7,
    AUDIO_TEST_MODE8,
    AUDIO_TEST_MODE_REMOTE
  }

  /**
   * Ordinals of this enum are the values given to DspSetAecMode, so entries must keep their order.
   */
  private enum AEC_TYPE {
    AEC_DEFAULT,
    AEC_OS,
    AEC_AES,
    AEC_FDE,        //Foreground AEC
    AEC_SDE            //Self Defined Echo cancellation
  }

  /**
   * Ordinals are the file-type codes given to RecMicStart and RecPlayStart, so inserting an entry
   * before EN_MME_FILE_AMR changes the format requested.
   */
  protected enum EN_MME_FILE_TYPE {
    EN_MME_FILE_UNKNOW,
    EN_MME_FILE_PCM,                //无头 PCM， 8K 16bit PCM， 单声道
    EN_MME_FILE_WAV,
    EN_MME_FILE_WAV_PCM,           //8K 16bit PCM， 单声道
    EN_MME_FILE_WAV_PCM_32K,        //32K 16bit PCM 单声道
    EN_MME_FILE_WAV_PCMU,
    EN_MME_FILE_WAV_PCMA,
    EN_MME_FILE_ILBC,
    EN_MME_FILE_AMR,
    EN_MME_FILE_OPUS,
    EN_MME_FILE_AVI,
    EN_MME_FILE_AVI_VP8,
    EN_MME_FILE_AVI_I420,
    EN_MME_FILE_AVI_H264
  }

  /**
   * The ordinal is what the ByType native calls receive as the section selector.
   */
  public enum EN_MDM_PROV_SECTION {
    /*系统或者FTP配置的配置信息*/
    EN_MDM_MMP_LOCAL,

    /*测试指令推送的配置信息*/
    EN_MDM_MMP_REMOTE,

    /*微服务推送的NETWORK、VIDEO、AUDIO的配置信息*/
    EN_MDM_MMP_TOPTEN,

    /*测试工具有界面配置的信息（ "Save Configuration "按钮模项的配置，包括"Audio Test Mode"）*/
    EN_MDM_PROV_GENERAL,

    /*testtools有界面的mmp文件配置， 配置完后本地save后生效*/
    EN_MDM_MMP_MANUAL,
  }

  public static native int SetAudioEffect(int iEffect);

  //apk在audio模块设置测试模式接口
  public static native int SaveAudioMode(String strMode, String strAecOut, String strAecIn, String strAec);

  static native int AnSetBitrateMode(int iMode);

  static native int AnGetBitrateMode();

  static native int AnSetResolution(int iWidth, int iHeight);

  static native int AnGetMaxVol();

  public static native int DspSetAecEnable(boolean bEnable);

  public static native int DspSetAecMode(int iMode);

  public static native long MicGetLv();

  public static native long SpkGetLv();

  static native int GetMmpVersion();

  static native float GetScore();

  public static native int SetMdmServerAddr(String strIp, int iPort);

  public static native String GetMdmServerIp();

  public static native int GetMdmServerPort();

  private static native int RecMicStart(String strFileName, int iFileType);

  private static native int RecMicStop();

  private static native int RecPlayStart(String strFileName, int iFileType, int iPlayTime, int iPlayCount);

  private static native int RecPlayStop();

  public static native int NativeDownloadMmp();

  public static native int NativeUploadMmp(String strDeviceId);

  /**
   * Written by configAudioTestMode and read by the record and play methods; being static, one
   * configuration is shared by every caller in the process.
   */
  static String sAudioOutputId;
  static String sAudioInputId;
  static int iAecMode;

  /**
   * Returns 0 as soon as the thread is started, without waiting for it, so the outcome never
   * reaches the caller.
   */
  public static int DownloadMmp() {
    new DownloadMmpThread().start();
    return 0;
  }

  public static int UploadMmp(String strDeviceId) {
    new UploadMmpThread(strDeviceId).start();
    return 0;
  }

  static boolean bRecStop;
  static String sAecMode;

  static String sWorkDir = null;
}
