package com.elberel.teacher.funchat.movie;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.List;

/**
 * Opens the front or back camera and picks preview and video sizes for the recorder.
 */
public class CameraHelper {

    private static final double ASPECT_TOLERANCE = 0.1;

    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera getDefaultBackFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The first camera facing that way, or null when there is none or it can't be opened.
     */
    private static Camera getDefaultCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The size with the aspect ratio of w x h (within 0.1) whose height is closest to h; failing
     * that, the size whose height is closest to h. Null for no sizes.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        if (sizes == null || h == 0) {
            return null;
        }
        double targetRatio = (double) w / h;
        Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) <= ASPECT_TOLERANCE
                    && Math.abs(size.height - h) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimal == null) {
            for (Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimal;
    }

    /**
     * The size w x h itself when supported, else the one with the area closest to it. Null for
     * no sizes.
     */
    public Size getSize(List<Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }
        Size best = null;
        long minDiff = Long.MAX_VALUE;
        for (Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) w * h);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }
}
