/*
 * Callback with two onFinish overloads that carry the SIM type and result code: one delivers raw
 * response text, the other a SimCard.
 */
package com.drarito.IdReader;

import com.drarito.IdReader.domain.SimCard;

/**
 * SIM卡操作结果回调，simType为HolyReader.SIM_TYPE_*
 */
public interface OnExecuteAPDUListener {
    void onFinish(int simType, int result, String data);

    void onFinish(int simType, int result, SimCard simCard);
}
