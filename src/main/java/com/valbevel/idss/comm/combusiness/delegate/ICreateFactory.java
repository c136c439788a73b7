package com.valbevel.idss.comm.combusiness.delegate;

/**
 * 说明：主模块的工厂注册表。getDelegateFactoryName 按模块 uri 给出一个 IDataDelegate，
 * 它的 getData 在 "result" 中返回该模块 IDelegateFactory 实现类的全名；没有该模块时返回 null
 */
public interface ICreateFactory {

    IDataDelegate getDelegateFactoryName(String factoryUri);
}
