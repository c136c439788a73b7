/*
 * Reads a whole file into a byte array in 4096-byte chunks and returns null when opening or
 * reading fails. The failure is logged through IDssLogUtils.e, which also reports it to
 * MobclickAgent.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class Utils {
    private Utils() {
    }

    /**
     * Read the bytes of a file
     * @param filename
     * @return File bytes or null if an error occurred
     */
    public static byte[] getBytes(String filename) {
        byte[] bytes = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            File f = new File(filename);
            fis = new FileInputStream(f);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = fis.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
            // Assigned only after the whole file is read, so a failure partway through returns
            // null rather than a partial array.
            bytes = baos.toByteArray();

        } catch (Exception e) {
            IDssLogUtils.e(e, e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output buffer.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.e("getBytes()", e.getMessage(), e);
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.e("getBytes()", e.getMessage(), e);
            }
        }
        return bytes;
    }
}
