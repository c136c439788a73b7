package com.valbevel.idss.comm.openbox.delegate.factory;

import com.valbevel.idss.comm.combusiness.delegate.IActionDelegate;
import com.valbevel.idss.comm.combusiness.delegate.IDataDelegate;
import com.valbevel.idss.comm.combusiness.delegate.IDelegateFactory;

/**
 * 开箱拍照模块的委托工厂（"com.valbevel.idss:openBox"）。开箱拍照界面由Navigator按类名启动，
 * 本模块不对外提供数据或动作委托
 */
public class OpenBoxFactory implements IDelegateFactory {

    @Override
    public IDataDelegate getDataTransfer(String transferName) {
        return null;
    }

    @Override
    public IActionDelegate getActionTransfer(String transferName) {
        return null;
    }
}
