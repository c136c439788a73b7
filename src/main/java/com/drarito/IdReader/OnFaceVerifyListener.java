package com.drarito.IdReader;

/**
 * 人脸核验回调
 */
public interface OnFaceVerifyListener {
}
