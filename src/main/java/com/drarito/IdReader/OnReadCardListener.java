/*
 * Read-card callback with two overloads, one carrying a parsed IdCard, the other a plain string.
 */
package com.drarito.IdReader;

import com.drarito.IdReader.domain.IdCard;

/**
 * 读卡结果回调：读身份证得到IdCard，读设备id得到字符串；result为HolyReader.RESULT_*
 */
public interface OnReadCardListener {
    void onFinish(int result, IdCard idCard);

    void onFinish(int result, String data);
}
