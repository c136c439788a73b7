package com.sf.utils;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes NV21 preview frames and turns them. The crop rectangle is in frame pixels and is used
 * as given; null means the whole frame.
 */
public final class CodeUtils {

    private CodeUtils() {
    }

    /**
     * First pass: ZXing with its hybrid binarizer. Returns the texts of all codes found, or null.
     */
    public static String[] decodeByZxing(byte[] yuv, int width, int height, Rect crop) {
        LuminanceSource source = luminance(yuv, width, height, crop);
        return decode(new BinaryBitmap(new HybridBinarizer(source)), hints(false));
    }

    /**
     * Second pass in place of the ZBar engine, which is not served: ZXing with the global
     * histogram binarizer and its harder search. Returns the texts found, or null.
     */
    public static String[] decodeByZBar(byte[] yuv, int width, int height, Rect crop) {
        LuminanceSource source = luminance(yuv, width, height, crop);
        return decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints(true));
    }

    private static LuminanceSource luminance(byte[] yuv, int width, int height, Rect crop) {
        if (crop == null) {
            return new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(yuv, width, height, crop.left, crop.top,
                crop.width(), crop.height(), false);
    }

    private static Map<DecodeHintType, Object> hints(boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF,
                BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        return hints;
    }

    private static String[] decode(BinaryBitmap bitmap, Map<DecodeHintType, Object> hints) {
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result[] results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
            String[] texts = new String[results.length];
            for (int i = 0; i < results.length; i++) {
                texts[i] = results[i].getText();
            }
            return texts;
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Turns an NV21 frame of width x height clockwise by 90 degrees into dst, which then holds a
     * height x width frame.
     */
    public static void rotateYUV420Degree90Simple(byte[] src, byte[] dst, int width, int height) {
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[y * width + x];
            }
        }
        int frameSize = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                dst[i++] = src[frameSize + y * width + x];
                dst[i++] = src[frameSize + y * width + x + 1];
            }
        }
    }

    /**
     * Turns an NV21 frame by 180 degrees into dst (same size). src and dst may be one array.
     */
    public static void rotateYUV420Degree180Simple(byte[] src, byte[] dst, int width, int height) {
        int frameSize = width * height;
        for (int i = 0, j = frameSize - 1; i <= j; i++, j--) {
            byte a = src[i];
            dst[i] = src[j];
            dst[j] = a;
        }
        int end = frameSize + frameSize / 2 - 2;
        for (int i = frameSize, j = end; i <= j; i += 2, j -= 2) {
            byte v = src[i];
            byte u = src[i + 1];
            dst[i] = src[j];
            dst[i + 1] = src[j + 1];
            dst[j] = v;
            dst[j + 1] = u;
        }
    }
}
