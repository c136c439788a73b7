package com.sf.enums;

/**
 * Outcome of saving and encrypting an OCR picture, handed to OcrResult.Callback.pictureSaveComplete.
 */
public enum OcrState {
    SUCCESS, NO_DISK_SPACE, SAVE_PICTURE_FAIL, ENCRYPTION_PICTURE_FAIL
}
