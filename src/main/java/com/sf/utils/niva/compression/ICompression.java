/*
 * Contract for a reversible compressor over strings and byte arrays. Each compress method has a
 * decompress counterpart, so data must be read back through the matching pair.
 */
package com.sf.utils.niva.compression;

public interface ICompression
{
  public String compressString2String(String str) throws Exception;
  
  public byte[] compressString2Bytes(String str)  throws Exception;
  
  public byte[] compressBytes(byte[] srcBytes) throws Exception;
  
  public String decompressString2String(String str) throws Exception;
  
  public String decompressBytes2String(byte[] srcBytes) throws Exception;
  
  public byte[] decompressBytes(byte[] srcBytes) throws Exception;
}
