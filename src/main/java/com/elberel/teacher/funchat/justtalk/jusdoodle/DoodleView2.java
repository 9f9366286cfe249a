/*
 * Does the same as DoodleView but never scrolls: move does nothing and getOffsetY always returns
 * 0. setBackgroundImage decodes the image and works out its centred destination rectangle once,
 * from the drawing bitmap's size at that moment, so setCanvas should come first. onDraw only
 * reuses the stored bounds. If the bitmap has been recycled while the file path is still set,
 * onDraw decodes it again.
 */
package com.elberel.teacher.funchat.justtalk.jusdoodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

public class DoodleView2 extends View {
    private static final String TAG = "DoodleView";
    private Bitmap mCacheBitmap;
    /**
     * Decoded background; null when there is no image, after recycling, or when decoding failed.
     */
    private Bitmap mImageBitmapScale;
    private Canvas mCacheCanvas;
    private String mImageFilePath;
    private Paint mPaint;

    /**
     * Pixel size of the decoded image, used as the full source rectangle in onDraw.
     */
    private int mImageBitmapW = 0;
    private int mImageBitmapH = 0;

    /**
     * Destination bounds of the background within the view, set by setBackgroundImage.
     */
    private float mImageBitmapLeft;
    private float mImageBitmapTop;
    private float mImageBitmapRight;
    private float mImageBitmapBottom;

    public DoodleView2(Context context) {
        super(context);
        mCacheCanvas = new Canvas();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // Reloads the image after recyleImageBitmap, because that method keeps mImageFilePath; the
        // bounds calculated earlier are reused.
        if (mImageBitmapScale == null && !TextUtils.isEmpty(mImageFilePath)) {
            mImageBitmapScale = BitmapFactory.decodeFile(mImageFilePath);
        }
        if (null != mImageBitmapScale) {
            mImageBitmapScale.prepareToDraw();
            canvas.drawBitmap(mImageBitmapScale, new Rect(0, 0, mImageBitmapW,
                            mImageBitmapH),
                    new RectF(mImageBitmapLeft, mImageBitmapTop,
                            mImageBitmapRight, mImageBitmapBottom), null);

        }

        // Strokes are drawn last, at the origin, on top of the background.
        if (mCacheBitmap != null) canvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
    }

    // 设置画布
    public void setCanvas(Bitmap bitmap) {
        if (bitmap == null) return;
        mCacheBitmap = bitmap;
        if (mCacheCanvas != null) {
            mCacheCanvas.setBitmap(mCacheBitmap);
        }
    }

    // 设置画布背景图片
    public void setBackgroundImage(String mBackgroundFilePath) {
        this.mImageFilePath = mBackgroundFilePath;
        // Frees the previous image before decoding the new one.
        recyleImageBitmap();

        try {

            mImageBitmapScale = BitmapFactory.decodeFile(mImageFilePath);
            if (mImageBitmapScale == null) {
                // Clearing the path stops onDraw from trying the failed decode again on every
                // frame.
                mImageFilePath = null;
                postInvalidate();
                return;
            }

            mImageBitmapW = mImageBitmapScale.getWidth();
            mImageBitmapH = mImageBitmapScale.getHeight();

            int cw = mCacheCanvas.getWidth();
            // Fitting works as in DoodleView. Example: drawing 1000x800 and image 1000x500 give ch
            // 500, which fits, so top is 150 and bottom is 650.
            int ch = cw * mImageBitmapH / mImageBitmapW;
            float left = 0;
            float top = 0;
            float right = cw;
            float bottom = ch;
            if (mCacheCanvas.getHeight() < ch) {
                bottom = mCacheCanvas.getHeight();
                int cgwidth = mCacheCanvas.getHeight() * mImageBitmapW / mImageBitmapH;
                left = (cw - cgwidth) / 2;
                right = left + cgwidth;
            } else {
                top = (mCacheCanvas.getHeight() - ch) / 2;
                bottom = top + ch;
            }

            mImageBitmapLeft = left;
            mImageBitmapTop = top;
            mImageBitmapRight = right;
            mImageBitmapBottom = bottom;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Both fields are cleared so that onDraw neither draws nor decodes after running out
            // of memory.
            mImageBitmapScale = null;
            mImageFilePath = null;
        }
        // Asks for a redraw with the new bounds; postInvalidate may also be called off the UI
        // thread.
        postInvalidate();
    }

    public void recyleImageBitmap() {
        if (null != mImageBitmapScale && !mImageBitmapScale.isRecycled()) {
            mImageBitmapScale.recycle();
            mImageBitmapScale = null;
        }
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
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCacheCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    /**
     * Does nothing, because this view does not scroll.
     */
    public void move(float offset) {
    }

    public int getOffsetY() {
        return 0;
    }
}
