/*
 * Resolves a factory URI to a delegate. Each of the two recognized URIs yields a new delegate that
 * reports the class name of a further factory, and any other URI yields null. The data and action
 * transfer lookups return null for every URI.
 */
package com.valbevel.idss.factory;

import com.valbevel.idss.comm.combusiness.delegate.IActionDelegate;
import com.valbevel.idss.comm.combusiness.delegate.ICreateFactory;
import com.valbevel.idss.comm.combusiness.delegate.IDataDelegate;
import com.valbevel.idss.comm.combusiness.delegate.IDelegateFactory;
import com.valbevel.idss.factory.impl.CreateAuthFactory;
import com.valbevel.idss.factory.impl.CreateOpenBoxFactory;

public class ModuleMainDelegateFactory implements ICreateFactory, IDelegateFactory {
    
    private static final String ACTION_CREATE_MODULE_AUTH_FACTORY = "com.valbevel.idss:authIdentity";
    private static final String ACTION_CREATE_OPEN_BOX_FACTORY = "com.valbevel.idss:openBox";
    
    @Override
    public IDataDelegate getDelegateFactoryName(String factoryUri) {
        IDataDelegate delegate = null;
        // A null factoryUri makes the string switch throw NullPointerException before any case is
        // tried.
        switch (factoryUri) {
            case ACTION_CREATE_MODULE_AUTH_FACTORY:
                delegate = new CreateAuthFactory();
                break;
            case ACTION_CREATE_OPEN_BOX_FACTORY:
                delegate = new CreateOpenBoxFactory();
                break;
            default:
                break;
        }
        return delegate;
    }
    
    @Override
    public IDataDelegate getDataTransfer(String transferUri) {
        return null;
    }
    
    @Override
    public IActionDelegate getActionTransfer(String transferUri) {
        return null;
    }
}
