/*
 * Wraps a local file, or a byte range of it, as an OkHttp RequestBody for a multipart upload,
 * paired with the parameter value held here. The range applies only when start is at least 0 and
 * end is above 0, so the -1 defaults from the two-argument constructor select the whole file.
 * contentLength and writeTo check the same condition, so the declared length and the bytes written
 * describe the same span.
 */
package com.sf.network.http.multipart;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件的part
 * 
 */
public class HttpTaskFilePart{

    private static final String TAG = "HttpTaskFilePart";
    private File file = null;
    private String paramValue = null;
    private long start;
    private long end;
    
    public HttpTaskFilePart(String filePath, String paramValue) {
        this.file = new File(filePath);
        this.paramValue = paramValue;
        this.start = -1;
        this.end = -1;
    }
    
    public HttpTaskFilePart(String filePath, String paramValue, long start, long end) {
        this.file = new File(filePath);
        this.paramValue = paramValue;
        this.start = start;
        this.end = end;
    }

    /**
     * Any exception from the file checks, such as a security refusal, is logged and reported as
     * false.
     */
    public boolean isAble(){
        try {
            return file.isFile() && file.canRead();
        } catch (Exception e) {
            Log.e(TAG, "判断是否有效：" + e);
            return false;
        }
    }
    
    public RequestBody createRequestBody() {
        RequestBody file = new RequestBody() {
            
            @Override
            public MediaType contentType() {
                return null;
            }
            
            @Override
            public long contentLength() {
                // end is exclusive: start 100 and end 300 give 200 bytes, from offset 100 through
                // 299.
                if(start >= 0 && end > 0){
                    return end - start;
                }else{
                    return HttpTaskFilePart.this.file.length();
                }
            }
            
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if(start >= 0 && end > 0){
                    // 设置了开始结束
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(HttpTaskFilePart.this.file, "r");
                        raf.seek(HttpTaskFilePart.this.start);
                        long length = contentLength();
                        byte[] b = new byte[2048];
                        // Each read is capped at the 2048-byte buffer or at what is left of the
                        // span, so a 5000-byte span is read as 2048, 2048, then 904.
                        int readLength = length > b.length ? b.length : (int) length;
                        while(length > 0){
                            int read = raf.read(b, 0, readLength);
                            // If the file ends before the span is filled, copying stops with fewer
                            // bytes written than contentLength declared.
                            if (read == -1) {
                                break;
                            }
                            sink.write(b, 0, read);
                            length -= read;
                            // 如果需要读取的长度超出输出栈的长度，则设置为输出栈的长度，防止raf.read检测到末尾无法返回读取的长度
                            if(length > b.length){
                                readLength = b.length;
                            }else{
                                readLength = (int) length;
                            }
                        }
                    } finally {
                        Util.closeQuietly(raf);
                    }
                }else{
                    // 未设置开始结束
                    Source source = null;
                    try {
                        source = Okio.source(HttpTaskFilePart.this.file);
                        // writeAll streams the whole file to the sink until end of file.
                        sink.writeAll(source);
                    } finally {
                        Util.closeQuietly(source);
                    }
                }
            }
        };
        return file;
    }
    
    public String getParamValue() {
        return paramValue;
    }
    
}
