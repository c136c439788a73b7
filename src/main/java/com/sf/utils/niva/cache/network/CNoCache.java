/*
 * A do-nothing cache: writes, removals, clears, initialize and invalidate are ignored, and get
 * returns null, so every lookup misses.
 */
package com.sf.utils.niva.cache.network;

public class CNoCache
  implements ICache
{

  @Override
  public void clear()
  {

  }

  @Override
  public void remove(String key)
  {

  }

  @Override
  public void put(String key, TCacheEntity entry)
  {

  }

  @Override
  public TCacheEntity get(String key)
  {
    return null;
  }

  @Override
  public void initialize()
  {

  }

  @Override
  public void invalidate(String key, boolean fullExpire)
  {

  }
}
