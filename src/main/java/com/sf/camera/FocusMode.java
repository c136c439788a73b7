/*
 * Chooses between a timed autoFocus loop and continuous-focus camera parameters.
 */
package com.sf.camera;

public enum FocusMode {
    FOCUS_MODE_PERIOD, FOCUS_MODE_CONTINUOUS
}
