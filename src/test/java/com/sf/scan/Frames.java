package com.sf.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Arrays;

/** Builds NV21 camera frames that show a Code 128 bar code made by ZXing's writer. */
public final class Frames {
    private Frames() {
    }

    /** A grey-white upright picture (Y values) with the bar code drawn at (left, top). */
    public static byte[] upright(String text, int width, int height, int left, int top, int codeWidth, int codeHeight) {
        byte[] y = new byte[width * height];
        Arrays.fill(y, (byte) 230);
        BitMatrix m = new Code128Writer().encode(text, BarcodeFormat.CODE_128, codeWidth, codeHeight);
        for (int r = 0; r < m.getHeight(); r++) {
            for (int c = 0; c < m.getWidth(); c++) {
                if (m.get(c, r)) {
                    y[(top + r) * width + left + c] = 20;
                }
            }
        }
        return y;
    }

    /** Turns a Y picture counter-clockwise by degrees (0, 90, 180, 270); returns the new width and height too. */
    public static byte[] turnBack(byte[] y, int width, int height, int degrees) {
        byte[] out = y;
        int w = width, h = height;
        for (int k = 0; k < degrees / 90; k++) {
            byte[] next = new byte[w * h];
            // counter-clockwise: (x, y) -> (y, w - 1 - x) in a h x w picture
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    next[(w - 1 - col) * h + row] = out[row * w + col];
                }
            }
            out = next;
            int t = w;
            w = h;
            h = t;
        }
        return out;
    }

    /** Adds a neutral chroma plane to a Y picture, making an NV21 frame. */
    public static byte[] nv21(byte[] y) {
        byte[] frame = new byte[y.length * 3 / 2];
        System.arraycopy(y, 0, frame, 0, y.length);
        Arrays.fill(frame, y.length, frame.length, (byte) 128);
        return frame;
    }
}
