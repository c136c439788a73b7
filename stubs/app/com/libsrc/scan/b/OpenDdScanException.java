/*
 * Stand-in for the closed barcode-scanner library com.libsrc.scan.b: thrown when the scanner is
 * started without being set up.
 */
package com.libsrc.scan.b;

public class OpenDdScanException extends Exception {
    public OpenDdScanException(String message) {
        super(message);
    }
}
