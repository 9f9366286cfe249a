/*
 * Encodes a text as a QR code with ZXing and turns the bit matrix into a square bitmap set on the
 * held ImageView. The size comes from the view, or a default before layout.
 */
package com.welvonor.publicutils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text into an ImageView, black on white, sized to the view.
 */
public class CreateQRImage {

    /** Used while the view has no size yet. */
    private static final int DEFAULT_SIZE = 300;

    private final ImageView mImageView;

    public CreateQRImage(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Empty text draws nothing and leaves the view as it was.
     */
    public void createQRImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Before layout the view's width and height are 0, so 300 is used. The smaller side sets
        // the square, so a 400x300 view gives 300.
        int width = mImageView.getWidth() > 0 ? mImageView.getWidth() : DEFAULT_SIZE;
        int height = mImageView.getHeight() > 0 ? mImageView.getHeight() : DEFAULT_SIZE;
        int size = Math.min(width, height);

        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text be encoded, and the margin is a one-module quiet zone.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // A WriterException, such as text too long for a QR code, is logged, and the view is
            // left unchanged.
            matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        // The pixels are stored row by row at y*size+x, so with size 300, point (2,1) lands at
        // index 302.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        mImageView.setImageBitmap(bitmap);
    }
}
