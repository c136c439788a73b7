/*
 * Implements IPreference over three backends. Global values go through CommonUtil.putSettingDb and
 * getSettingDb, private values into a named SharedPreferences file, and objects into private app
 * files by Java serialization. String values are compressed then encrypted on write, and decrypted
 * then decompressed on read; keys and file names can be replaced by their MD5 digest via getKey.
 * One shared instance keeps the last non-null Context given to getInstantce, and every short-form
 * method uses it, so a context must be supplied before those calls.
 */
package com.sf.utils.niva.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.security.SecurityFactory;
import com.sf.security.TEA2;
import com.sf.utils.CommonConstans;
import com.sf.utils.CommonUtil;
import com.sf.utils.StringUtils;
import com.sf.utils.niva.compression.CompressionFactory;
import com.sf.utils.niva.compression.GZip;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceManager implements IPreference
{
  private static PreferenceManager storageManager = new PreferenceManager();
  /**
   * Set only through getInstantce and null until then. The short-form private and serialization
   * methods dereference it.
   */
  private Context context = null;
  
  public static PreferenceManager getInstantce(Context context)
  {
    // A null argument keeps the earlier context. A non-null one replaces it for every user of the
    // shared instance.
    if(context!=null)
    {
      storageManager.setContext(context);
    }
    return storageManager;
  }
  
  private void setContext(Context context)
  {
    this.context = context;
  }
  
  @Override
  public boolean putGlobal(String key, String value) throws Exception
  {
    return putGlobal(key, value, CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5,CommonConstans.COMPRESSION_DEFAULT_LEVEL, CommonConstans.SECURITY_DEFAULT_LEVEL);
  }

  @Override
  public boolean putGlobal(String key, String value, boolean md5,int compressionLevel, int securityLevel) throws Exception
  {
    // The key is hashed first if md5 is set, and the value is compressed then encrypted. The
    // boolean result is whatever putSettingDb reports.
    return CommonUtil.putSettingDb(context,getKey(key, md5), compressAndSecurityHandle(value,compressionLevel,securityLevel));
  }
  
  @Override
  public String getGlobal(String key) throws Exception
  {
    return getGlobal(key, CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5,CommonConstans.COMPRESSION_DEFAULT_LEVEL, CommonConstans.SECURITY_DEFAULT_LEVEL);
  }

  @Override
  public String getGlobal(String key, boolean md5,int compressionLevel, int securityLevel) throws Exception
  {
    // Undoes the write pipeline on the stored string. An empty or null result from getSettingDb
    // passes through untouched.
    return deCompressAndSecurityHandle(CommonUtil.getSettingDb(context,getKey(key, md5) ), compressionLevel, securityLevel);
  }
  
  public String getGlobalRaw(String key)  throws Exception
  {
    // Uses the default options like getGlobal, but calls TEA2 and GZip directly rather than the
    // factories. It still decrypts before it decompresses.
    String resultString = CommonUtil.getSettingDb(context, getKey(key, CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5));
    if(!StringUtils.isEmpty(resultString))
    {
      if(CommonConstans.SECURITY_DEFAULT_LEVEL>=1)
      {
        resultString = TEA2.getInstance(null).dencryptString2String(resultString);
      }
      if(CommonConstans.COMPRESSION_DEFAULT_LEVEL>=1)
      {
        resultString = GZip.getInstance().decompressString2String(resultString);
      }
    }
    return resultString;
  }

  @Override
  public boolean putPrivate(String key, String value) throws Exception
  {
    return putPrivate(context, CommonConstans.STORAGE_DEFAULT_SP_NAME,key, value, Context.MODE_PRIVATE,CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5,CommonConstans.COMPRESSION_DEFAULT_LEVEL, CommonConstans.SECURITY_DEFAULT_LEVEL);
  }
  
  @Override
  public boolean putPrivate(Context context, String keyName, String key,
      String value, int mode,boolean md5,int compressionLevel, int securityLevel) throws Exception
  {
    SharedPreferences sp = context.getSharedPreferences(keyName, mode);
	SharedPreferences.Editor editor = sp.edit();
    // commit writes synchronously and returns whether the write succeeded, so this call blocks on
    // disk I/O.
    editor.putString(getKey(key, md5), compressAndSecurityHandle(value,compressionLevel,securityLevel));
    return editor.commit();
  }
  
  @Override
  public String getPrivate(String key) throws Exception
  {
    return getPrivate(context, CommonConstans.STORAGE_DEFAULT_SP_NAME,key, Context.MODE_PRIVATE,CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5,CommonConstans.COMPRESSION_DEFAULT_LEVEL, CommonConstans.SECURITY_DEFAULT_LEVEL);
  }

  @Override
  public String getPrivate(Context context, String keyName, String key,int mode,boolean md5,int compressionLevel, int securityLevel) throws Exception
  {
    SharedPreferences sp = context.getSharedPreferences(keyName, mode);
    // A missing key gives null, which the read pipeline returns unchanged.
    return deCompressAndSecurityHandle(sp.getString(getKey(key, md5), null),compressionLevel, securityLevel);
  }
  
  @Override
  public void putPrivateSerialization(String key, Object object) throws Exception
  {
    // The file name is the default prefix plus the key, hashed if the default says so.
    // getPrivateSerialization(String) builds the same name, so the two match.
    putPrivateSerialization(context, CommonConstans.STORAGE_DEFAULT_FILE_NAME+key, object,Context.MODE_PRIVATE,  CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5);
  }
  
  @Override
  public void putPrivateSerialization(Context context, String keyName,Object object, int mode,boolean md5) throws Exception
  {
    // With MODE_PRIVATE an existing file is replaced, so each write overwrites the earlier object.
    // The object graph must be Serializable, or writeObject throws.
    FileOutputStream fos = context.openFileOutput(getKey(keyName, md5), mode);  
    try
    {
      ObjectOutputStream os = new ObjectOutputStream(fos);  
      os.writeObject(object);
      os.close();
    }
    finally
    {
      // Closing fos in finally releases the file handle even when serialization throws. Closing it
      // again after os.close is harmless.
      fos.close();
    }
  }

  @Override
  public Object getPrivateSerialization(String key) throws Exception
  {
    return getPrivateSerialization(context, CommonConstans.STORAGE_DEFAULT_FILE_NAME+key,CommonConstans.STORAGE_DEFAULT_KEY_IS_MD5);
  }

  @Override
  public Object getPrivateSerialization(Context context, String keyName, boolean md5) throws Exception
  {
    // Throws FileNotFoundException if nothing was stored under this name. readObject throws if the
    // stored object's class cannot be loaded.
    FileInputStream fis = context.openFileInput(getKey(keyName, md5)); 
    Object object;
    try
    {
      ObjectInputStream is =  new ObjectInputStream(fis);  
      object = is.readObject();
      is.close();
    }
    finally
    {
      fis.close();
    }
    return object;
  }
  
  private String getKey(String oldKey , boolean md5)  throws Exception
  {
    if(md5)
    {
      // MD5 is deterministic, so the same key always maps to the same stored name, and reads find
      // what writes stored.
      return CommonUtil.getMD5().digest(oldKey);
    }
    else
    {
      return oldKey;
    }
  }

  // compress first, then encrypt
  private String compressAndSecurityHandle(String value,int compressionLevel, int securityLevel) throws Exception
  { 
    // Empty or null values skip both steps and are stored as they are, so they read back
    // unchanged.
    if(!StringUtils.isEmpty(value))
    {
      if(compressionLevel>=1)
      {
        // Level 1 produces Base64 text of the GZIP bytes through the proxied GZip from
        // CompressionFactory. The encryption step below then works on that text.
        value  = CompressionFactory.INSTANCE.getCompressionInstance(compressionLevel).compressString2String(value);
      }
      if(securityLevel>=1)
      {
        // The cipher is picked by level with a null second argument, the same call the read side
        // makes, so both sides use the same one.
        value = SecurityFactory.INSTANCE.getSecurityInstance(securityLevel, null).encryptString2String(value);
      }
    }
    return value;
  }
  
  // decrypt first, then decompress
  private String deCompressAndSecurityHandle(String value,int compressionLevel,int securityLevel) throws Exception
  {
    if(!StringUtils.isEmpty(value))
    {
      if(securityLevel>=1)
      {
        // Decrypting gives back the Base64 compressed text, which the next step turns into the
        // original string. Reading with levels other than those used on write does not recover the
        // original value.
        value = SecurityFactory.INSTANCE.getSecurityInstance(securityLevel, null).dencryptString2String(value);
      }
      if(compressionLevel>=1)
      {
        value = CompressionFactory.INSTANCE.getCompressionInstance(compressionLevel).decompressString2String(value);
      }
    }
    return value;
  }

}
