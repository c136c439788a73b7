/*
 * A single-instance enum factory that maps a compression level to an ICompression. Level 1 gives
 * the shared GZip instance wrapped in a dynamic proxy that routes calls through
 * UtilInvocationHandler. Any other level gives null.
 */
package com.sf.utils.niva.compression;

import com.sf.utils.UtilInvocationHandler;

import java.lang.reflect.Proxy;

public enum CompressionFactory
{
  INSTANCE;
  
  public ICompression getCompressionInstance(int level)
  {
    // level 1 selects GZip
    if(1==level)
    {
      Class<?>[] intf = new Class[] {ICompression.class};  
      UtilInvocationHandler hand = new UtilInvocationHandler(GZip.getInstance());  
      ICompression compression = (ICompression)Proxy.newProxyInstance(CompressionFactory.class.getClassLoader(), intf, hand);
      return compression;
    }
    return null;
  }
}
