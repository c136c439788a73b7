/*
 * Provides GZIP compression for the AbstractCompression string helpers, using the java.util.zip
 * streams over in-memory byte arrays. One eagerly created instance is shared through getInstance.
 */
package com.sf.utils.niva.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip extends AbstractCompression
{
  private static GZip gzip = new GZip();
  
  public static ICompression getInstance()
  {
    return gzip;
  }

  public byte[] compressBytes(byte[] srcBytes) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();  
    GZIPOutputStream gout = new GZIPOutputStream(out);  
    gout.write(srcBytes);  
    // Closing the GZIP stream before toByteArray is required, because close flushes the remaining
    // deflated data and writes the GZIP trailer. Reading the buffer earlier would give truncated
    // output.
    gout.close();  
    byte[] output = out.toByteArray();  
    out.close(); 
    return output;
  }

  public byte[] decompressBytes(byte[] srcBytes) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();  
    ByteArrayInputStream in = new ByteArrayInputStream(srcBytes);  
    GZIPInputStream gunzip = new GZIPInputStream(in);  
    byte[] buffer = new byte[1024];  
    int offset = -1;  
    try
    {
      // Copies up to 1024 bytes per read until read returns -1 at the end of the data. Input that
      // is not valid GZIP makes the constructor or read throw instead.
      while((offset = gunzip.read(buffer)) != -1)  
      {  
         out.write(buffer, 0, offset);  
      } 
      byte[] outputBytes = out.toByteArray(); 
      gunzip.close();  
      in.close(); 
      out.close(); 
      return outputBytes;
    }
    finally
    {
      // The finally block also releases the streams when reading throws. On the normal path they
      // are closed a second time, which these stream classes tolerate.
      gunzip.close();  
      in.close(); 
      out.close(); 
    }
  }

}
