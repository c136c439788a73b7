package com.valbevel.idss.comm.combusiness.delegate;

/**
 * 说明：模块间委托调用失败（模块未注册、工厂类无法加载、没有对应的委托）
 */
public class DelegateException extends Exception {

    public DelegateException(String message) {
        super(message);
    }

    public DelegateException(String message, Throwable cause) {
        super(message, cause);
    }
}
