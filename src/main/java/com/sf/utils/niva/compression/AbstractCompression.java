/*
 * Builds the string-level compression methods on top of the byte-level compressBytes and
 * decompressBytes that subclasses supply. Strings become bytes through the shared charset CODE,
 * and any String result is wrapped in Base64 with flag 0, so it can be stored as text.
 */
package com.sf.utils.niva.compression;

import com.sf.utils.Base64;
import com.sf.utils.CommonConstans;

public abstract class AbstractCompression implements ICompression
{
  /**
   * This field is public, static and not final, so changing it alters the encoding for every
   * subclass at once. Compressing and decompressing must run with the same value, or the text
   * comes back wrong.
   */
  public static String CODE = CommonConstans.CODE_DEFAULT_FORMAT;
  
  @Override
  public String compressString2String(String str) throws Exception
  {
    return Base64.encodeToString(compressBytes(str.getBytes(CODE)),0);
  }
  
  @Override
  public String decompressString2String(String str) throws Exception
  {
    // Undoes compressString2String step by step in reverse: Base64-decode, decompress, then turn
    // the bytes back into a string with CODE.
    return new String(decompressBytes(Base64.decode(str, 0)),CODE);
  }

  @Override
  public byte[] compressString2Bytes(String str)  throws Exception
  {
    return compressBytes(str.getBytes(CODE));
  }

  @Override
  public String decompressBytes2String(byte[] srcBytes) throws Exception
  {
    return new String(decompressBytes(srcBytes),CODE);
  }

}
