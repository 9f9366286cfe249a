/*
 * Shows a drawing bitmap that can be scrolled up and down, on top of a background image or plain
 * white. Strokes from drawPath and wipes from clean go into the caller's bitmap through an
 * off-screen Canvas, so setCanvas must be called before either of them. move adds to a vertical
 * offset, and onDraw clamps that offset before using it. The background is scaled to fit the
 * drawing bitmap's width or height, centred, and scrolled by the same offset.
 */
package com.elberel.teacher.funchat.justtalk.jusdoodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class DoodleView extends View {
    private static final String TAG = "DoodleView";

    /**
     * Bitmap that strokes are drawn into; it is supplied by setCanvas, and the shown code never
     * recycles it.
     */
    private Bitmap mCacheBitmap;
    private Bitmap mBackgroundBitmap;
    private Canvas mCacheCanvas;
    /**
     * Vertical scroll in pixels; onDraw keeps it between the view height minus the drawing height
     * and zero.
     */
    private float mOffsetY = 0;

    public DoodleView(Context context) {
        super(context);
        mCacheCanvas = new Canvas();
    }

    // 设置画布
    public void setCanvas(Bitmap bitmap) {
        if (bitmap == null) return;
        // drawPath and clean both write through mCacheCanvas, so they act on whichever bitmap was
        // set last.
        mCacheBitmap = bitmap;
        if (mCacheCanvas != null) {
            mCacheCanvas.setBitmap(mCacheBitmap);
        }
    }

    // 设置画布背景图片
    public void setBackgroundImage(String mBackgroundFilePath) {
        // The old background is released before the new one is decoded; if decoding returns null
        // or runs out of memory, onDraw paints white instead.
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        try {
            mBackgroundBitmap = BitmapFactory.decodeFile(mBackgroundFilePath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void recyleImage() {
        if (null != mBackgroundBitmap && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        System.gc();
    }

    // 画笔
    public void drawPath(Path path, Paint paint) {
        if (path == null || paint == null) return;
        mCacheCanvas.drawPath(path, paint);
        invalidate();
    }

    // 清空画布
    public void clean() {
        Paint paint = new Paint();
        // CLEAR turns every pixel of the drawing bitmap transparent, so the background shows
        // through afterwards.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCacheCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    public void move(float offset) {
        mOffsetY = mOffsetY + offset;
        invalidate();
    }
    
    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // Example: a view 800 high and a drawing 2000 high give minOffset -1200, so the offset
        // stays in -1200..0; if the drawing is shorter than the view, the next check pins it at 0.
        float minOffset = getHeight() - mCacheCanvas.getHeight();
        if (mOffsetY < minOffset) {
            mOffsetY = minOffset;
        }
        if (mOffsetY > 0) {
            mOffsetY = 0;
        }

        if (mBackgroundBitmap != null) {
            int imageW = mBackgroundBitmap.getWidth();
            int imageH = mBackgroundBitmap.getHeight();
            int cw = mCacheCanvas.getWidth();
            // Height of the image when scaled to the drawing width, in integer maths. Example:
            // drawing 1000x1500 and image 400x800 give ch 2000, which is taller than 1500, so the
            // image is fitted to the height instead: cgwidth 750, left 125, right 875.
            int ch = cw * imageH / imageW;
            float left = 0;
            float top = 0;
            float right = cw;
            float bottom = ch;
            if (mCacheCanvas.getHeight() < ch) {
                bottom = mCacheCanvas.getHeight();
                int cgwidth = mCacheCanvas.getHeight() * imageW / imageH;
                left = (cw - cgwidth) / 2;
                right = left + cgwidth;
            } else {
                // The image fits at full width, so it is centred vertically.
                top = (mCacheCanvas.getHeight() - ch) / 2;
                bottom = top + ch;
            }
            // The whole image is drawn into the fitted rectangle, shifted by the same offset as
            // the strokes so both scroll together.
            canvas.drawBitmap(mBackgroundBitmap, new Rect(0, 0, imageW, imageH),
                    new RectF(left, top + mOffsetY, right, bottom + mOffsetY), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        if (mCacheBitmap != null) {
            canvas.drawBitmap(mCacheBitmap, 0, mOffsetY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
