package com.elberel.teacher.funchat.justtalk.mtc;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Reports the device orientation in quarter turns (0 upright, 1 turned 90 degrees clockwise, 2
 * upside down, 3 turned 270 degrees), with the display rotation in quarter turns beside it. Only
 * changes are reported, on the given handler's thread.
 */
public class MtcOrientationListener extends OrientationEventListener {

    public interface Callback {
        void mtcOrientationChanged(int degreeOrientation, int degreeDisplayRotation);
    }

    private final Context mContext;
    private final Handler mHandler;
    private Callback mCallback;
    private int mOrientation = -1;

    public MtcOrientationListener(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 0..44 and 315..359 are upright, 45..134 a quarter turn, and so on.
        final int orientation = ((degrees + 45) / 90) % 4;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final int displayRotation = wm.getDefaultDisplay().getRotation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.mtcOrientationChanged(orientation, displayRotation);
                }
            }
        });
    }
}
