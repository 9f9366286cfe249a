/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: a rectangle given
 * as origin and size.
 */
package com.cyvabex.cloud.lemon;

public class ST_MTC_RECT {
    private int iX;
    private int iY;
    private int iWidth;
    private int iHeight;

    public int getIX() {
        return iX;
    }

    public void setIX(int x) {
        iX = x;
    }

    public int getIY() {
        return iY;
    }

    public void setIY(int y) {
        iY = y;
    }

    public int getIWidth() {
        return iWidth;
    }

    public void setIWidth(int width) {
        iWidth = width;
    }

    public int getIHeight() {
        return iHeight;
    }

    public void setIHeight(int height) {
        iHeight = height;
    }
}
