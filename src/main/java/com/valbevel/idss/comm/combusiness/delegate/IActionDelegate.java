package com.valbevel.idss.comm.combusiness.delegate;

import android.os.Bundle;

/**
 * 说明：模块间执行动作的委托（例如跳转到另一个模块的界面）
 */
public interface IActionDelegate {

    void runAction(Bundle bundle, IActionCallback callback, Object... args) throws DelegateException;

    /**
     * 动作的回调；调用方可以传 null
     */
    interface IActionCallback {
    }
}
