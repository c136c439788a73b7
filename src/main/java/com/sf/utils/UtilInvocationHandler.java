/*
 * Forwards every proxy call to the wrapped target by reflection.
 */
package com.sf.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 动态代理：把调用转给目标对象，抛出目标方法自己的异常
 */
public class UtilInvocationHandler implements InvocationHandler {

    private final Object target;

    public UtilInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception instead of the reflection wrapper, so proxy
            // callers see exactly what the target threw.
            throw e.getCause();
        }
    }
}
