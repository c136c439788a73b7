/*
 * Contract for string key-value storage in two scopes, global and private, plus storage of whole
 * objects by serialization. Each short form takes just a key and relies on the implementation's
 * defaults. The long forms state whether the key is MD5-hashed and which compression and security
 * levels apply to the value; private forms also take the context, store name and file mode. A
 * value must be read with the same options it was written with.
 */
package com.sf.utils.niva.preference;

import android.content.Context;

public interface IPreference
{
  public String getGlobal(String key) throws Exception;
  
  public String getGlobal(String key,boolean md5,int compressionLevel, int securityLevel) throws Exception;
  
  public boolean putGlobal(String key,String value) throws Exception;

  public boolean putGlobal(String key,String value,boolean md5,int compressionLevel, int securityLevel) throws Exception;
  
  public boolean putPrivate(String key,String value) throws Exception;
  
  public boolean putPrivate(Context context, String keyName, String key, String value, int mode,boolean md5,int compressionLevel, int securityLevel) throws Exception;
  
  public String getPrivate(String key) throws Exception;

  public String getPrivate(Context context, String keyName, String key, int mode,boolean md5,int compressionLevel, int securityLevel) throws Exception;
  
  public void putPrivateSerialization(String key, Object object) throws Exception;
  
  public void putPrivateSerialization(Context context, String keyName,Object object, int mode,boolean md5) throws Exception;
  
  public Object getPrivateSerialization(String key) throws Exception;

  public Object getPrivateSerialization(Context context, String keyName, boolean md5) throws Exception;
}
