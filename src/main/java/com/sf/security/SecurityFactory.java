/*
 * Returns an ISecurity for a type code: type 1 wraps a TEA2 for the given key in a dynamic proxy
 * that routes calls through UtilInvocationHandler, and any other type returns null.
 */
package com.sf.security;

import com.sf.utils.UtilInvocationHandler;
import com.sf.utils.niva.compression.CompressionFactory;

import java.lang.reflect.Proxy;

public enum SecurityFactory {
	INSTANCE;

	public ISecurity getSecurityInstance(int type, byte[] key) {
		ISecurity security = null;
		// type 1: TEA
		if (type == 1) {
			Class[] interfaces = { ISecurity.class };
			UtilInvocationHandler handler = new UtilInvocationHandler(
					TEA2.getInstance(key));
			security = (ISecurity) Proxy.newProxyInstance(CompressionFactory.class.getClassLoader(),
					interfaces, handler);
		}
		return security;
	}

}
