/*
 * Process-wide registry that maps module URIs to IDelegateFactory instances and hands out their
 * named data and action delegates. Every lookup goes through getFactory. An exact hit in
 * mFactories wins. Otherwise each registered factory that also implements ICreateFactory is asked
 * for the module's factory class name, and the first answer is loaded by reflection and cached
 * under the URI. Both public getters turn a missing module, a failed load or a null delegate into
 * DelegateException.
 */
package com.valbevel.idss.comm.combusiness.delegate;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 说明：模块化委托中心。App 注册主模块的工厂（"com.valbevel.idss:moduleMain"）；
 * 查找某个模块（例如 "com.valbevel.idss:authIdentity"）时，先看已注册或已加载的工厂，
 * 否则问每个已注册的 ICreateFactory 要该模块工厂的类名，用反射加载并缓存。
 */
public class ModularizationDelegate {

    /**
     * Key under which an ICreateFactory's data delegate returns the factory class name.
     */
    private static final String KEY_RESULT = "result";

    private static final ModularizationDelegate sInstance = new ModularizationDelegate();

    /**
     * Holds both registered and reflectively loaded factories. ConcurrentHashMap lets register and
     * lookups run on different threads, and the values() iteration in getFactory is weakly
     * consistent and in no set order.
     */
    private final Map<String, IDelegateFactory> mFactories = new ConcurrentHashMap<>();

    private ModularizationDelegate() {
    }

    public static ModularizationDelegate getInstance() {
        return sInstance;
    }

    public void register(String moduleUri, IDelegateFactory factory) {
        mFactories.put(moduleUri, factory);
    }

    /**
     * @throws DelegateException 模块找不到、工厂类加载失败或该模块没有这个数据委托
     */
    public IDataDelegate getDataTransfer(String moduleUri, String transferName) throws DelegateException {
        IDataDelegate delegate = getFactory(moduleUri).getDataTransfer(transferName);
        if (delegate == null) {
            throw new DelegateException("no data delegate " + transferName + " in " + moduleUri);
        }
        return delegate;
    }

    /**
     * @throws DelegateException 模块找不到、工厂类加载失败或该模块没有这个动作委托
     */
    public IActionDelegate getActionTransfer(String moduleUri, String transferName) throws DelegateException {
        IActionDelegate delegate = getFactory(moduleUri).getActionTransfer(transferName);
        if (delegate == null) {
            throw new DelegateException("no action delegate " + transferName + " in " + moduleUri);
        }
        return delegate;
    }

    private IDelegateFactory getFactory(String moduleUri) throws DelegateException {
        IDelegateFactory factory = mFactories.get(moduleUri);
        if (factory != null) {
            return factory;
        }
        // Only a registered factory that is also an ICreateFactory can name other modules, so the
        // main module's factory must implement both interfaces. After one successful load, later
        // lookups for that URI hit the cache above.
        for (IDelegateFactory registered : mFactories.values()) {
            if (!(registered instanceof ICreateFactory)) {
                continue;
            }
            IDataDelegate nameDelegate = ((ICreateFactory) registered).getDelegateFactoryName(moduleUri);
            if (nameDelegate == null) {
                continue;
            }
            // A DelegateException thrown by getData is not caught here, so it ends the search
            // instead of moving on to the next factory.
            Bundle result = nameDelegate.getData(new Bundle());
            String className = result == null ? null : result.getString(KEY_RESULT);
            if (className == null) {
                continue;
            }
            factory = load(className);
            mFactories.put(moduleUri, factory);
            return factory;
        }
        throw new DelegateException("no factory registered for module " + moduleUri);
    }

    /**
     * The class needs a public no-argument constructor. A class that is not an IDelegateFactory
     * fails the cast and is wrapped like the other reflection errors.
     */
    private static IDelegateFactory load(String className) throws DelegateException {
        try {
            return (IDelegateFactory) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            throw new DelegateException("cannot load delegate factory " + className, e);
        }
    }
}
