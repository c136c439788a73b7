/*
 * Stand-in for the closed barcode-scanner library com.libsrc.scan.b: its result listener.
 */
package com.libsrc.scan.b.inter;

public interface IScanResult {
    void onSuccess(String result);

    void onFailed();

    void surfaceCreated();

    void cameraFailed(Throwable throwable);
}
