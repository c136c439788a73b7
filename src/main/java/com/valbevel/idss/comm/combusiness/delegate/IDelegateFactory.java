/*
 * Per-module lookup by name; ModularizationDelegate turns a null answer into a DelegateException.
 */
package com.valbevel.idss.comm.combusiness.delegate;

/**
 * 说明：一个模块的委托工厂，按名字给出数据委托或动作委托；没有时返回 null
 */
public interface IDelegateFactory {

    IDataDelegate getDataTransfer(String transferName);

    IActionDelegate getActionTransfer(String transferName);
}
