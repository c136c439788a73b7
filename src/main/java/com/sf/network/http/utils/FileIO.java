/*
 * Static helpers for local file work: checking existence and sizes, writing strings to paths or
 * app-private files, reading whole files, streams and assets back as UTF-8 text, and loading asset
 * bitmaps. The path and app-file variants open and close their own streams and delegate to the
 * stream-level writeString and readString, catching exceptions and returning false or an empty
 * string instead. Methods that take a stream leave closing it to the caller, while the
 * stream-level writeString and readString close the channel they obtain.
 */
package com.sf.network.http.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.sf.network.http.engine.AbstractHttpTaskEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.zip.GZIPInputStream;

public class FileIO {
	private static final String TAG = "FileIO";
	private static final boolean DEBUG = AbstractHttpTaskEngine.IS_DEBUG;

	// 判断文件是否存在
	public static boolean isAppFileExist(Context context, String name) {
		// The name is resolved against the app's private files directory, the same directory
		// openFileInput and openFileOutput use.
		return isFileExist(context.getFilesDir().getAbsolutePath() + "/" + name);
	}

	// 判断文件是否存在
	public static boolean isFileExist(String filePath) {
		try {
			// An empty or null path counts as missing.
			if (!TextUtils.isEmpty(filePath)) {
				return (new File(filePath)).exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 取得文件夹大小
	public static long getFolderSize(File f) {
		long size = 0;
		// Sums file lengths recursively through subdirectories; a missing directory gives 0, and
		// so does a plain file, because listFiles returns null for it.
		if (f != null && f.exists()) {
			File flist[] = f.listFiles();
			if (flist == null)
				return 0;
			for (int i = 0; i < flist.length; i++) {
				if (flist[i] != null) {
					if (flist[i].isDirectory()) {
						size = size + getFolderSize(flist[i]);
					} else {
						size = size + flist[i].length();
					}
				}
			}
		}
		return size;
	}

	// 获取文件大小
	public static long getAppFileSize(Context context, String filePath) {
		try {
			filePath = context.getFilesDir().getAbsolutePath() + "/" + filePath;
			// File.length gives 0 for a missing file, so a missing app file also yields 0.
			return (new File(filePath)).length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 取得文件大小
	public static long getFileSize(File file) {
		long length = 0;
		try {
			length = file.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	// 写文件,UTF-8编码
	public static void writeString(FileOutputStream f, String content) throws IOException {
		FileChannel fc = null;
		try {
			fc = f.getChannel();
			// getBytes uses the platform default charset.
			byte[] bArray = content.getBytes();
			ByteBuffer buffer = ByteBuffer.allocate(bArray.length);
			buffer.put(bArray);
			((Buffer) buffer).flip();
			fc.write(buffer);
		} finally {
			IoUtils.close(fc);
		}
	}

	public static boolean writeString(String filePath, String content, boolean bAppend) {
		FileOutputStream oFile = null;
		boolean ret = false;
		try {
			oFile = new FileOutputStream(new File(filePath), bAppend);
			writeString(oFile, content);
			// ret becomes true only once the write finished without an exception.
			ret = true;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			IoUtils.close(oFile);
		}
		return ret;
	}

	// 向文件中写入字符串
	public static boolean writeString(String filePath, String content) {
		return writeString(filePath, content, false);
	}

	// 向应用文件中写字符串
	public static boolean writeStringToAppFile(Context context, String filePath,
			String content) {
		FileOutputStream f = null;
		boolean ret = true;
		try {
			// Mode 0 is private and overwrites any existing content, unlike the MODE_APPEND call
			// below.
			f = context.openFileOutput(filePath, 0);
			writeString(f, content);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			IoUtils.close(f);
		}
		return ret;
	}
	

	// 向应用文件中增加文本内容
	public static boolean appendStringToAppFile(Context context, String filePath,
			String content) {
		FileOutputStream f = null;
		boolean ret = true;
		try {
			f = context.openFileOutput(filePath, Context.MODE_APPEND);
			writeString(f, content);
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			IoUtils.close(f);
		}
		return ret;
	}
	

	// 读取文件,UTF-8格式的字符串
	public static String readString(FileInputStream f) throws IOException {
		long startTime = 0;
		if (DEBUG) {
			startTime = System.currentTimeMillis();
		}
		FileChannel fc = null;
		long size = 0;
		try {
			fc = f.getChannel();
			size = fc.size();
			// The whole file is mapped read-only and decoded in one pass; an empty file gives an
			// empty string.
			MappedByteBuffer mbuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
			Charset cs = Charset.forName("UTF-8");
			// A fresh decoder reports malformed input by throwing, so invalid UTF-8 ends in an
			// exception, which the path-based callers turn into an empty string.
			CharsetDecoder cd = cs.newDecoder();
			CharBuffer cb = cd.decode(mbuffer);
			return cb.toString();
		} finally {
			IoUtils.close(fc);
			if (DEBUG) {
				Log.d(TAG, "readString take mills: " + (System.currentTimeMillis() - startTime) + " size=" + size);
			}
		}
	}

	// 读取文件,UTF-8格式的字符串
	public static String readString(String filePath) {
		String ret = "";
		if (TextUtils.isEmpty(filePath)) {
			return ret;
		}
		File f = new File(filePath);
		if (!f.exists()) {
			return ret;
		}
		FileInputStream iFile = null;
		try {
			iFile = new FileInputStream(f);
			ret = readString(iFile);
		} catch (Exception e) {
			ret = "";
			e.printStackTrace();
		} finally {
			IoUtils.close(iFile);
		}
		return ret;
	}

	// 读取应用文件，UTF-8格式的字符串
	public static String readStringFromAppFile(Context context, String filePath) {
		String ret = "";
		// Missing app files return early, so openFileInput is only asked for files that exist.
		if (!isAppFileExist(context, filePath)) {
			return ret;
		}
		FileInputStream f = null;
		try {
			f = context.openFileInput(filePath);
			ret = readString(f);
		} catch (Exception e) {
			ret = "";
			e.printStackTrace();
		} finally {
			IoUtils.close(f);
		}
		return ret;
	}

	// 读取输入流的字符串
	public static String readStringFromStream(InputStream is) {
		if (is == null) {
			return "";
		}
		String ret = "";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[1024];
			int read = 0;

			// The whole stream is buffered in memory until read returns -1; the passed stream is
			// left open.
			while ((read = is.read(b)) != -1) {
				os.write(b, 0, read);
			}

			byte[] bytes = os.toByteArray();
			if (bytes == null) {
				return "";
			}
			String readString = new String(bytes, "UTF-8");
			return readString;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(os);
		}
		return ret;
	}

	// 读取输入流的字符串
	public static String readStringFromStream(InputStream is, long bufsize) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[1024];
			int read = 0;

			while ((read = is.read(b)) != -1) {
				os.write(b, 0, read);
				// The cap is checked after each chunk of up to 1024 bytes, so the result can
				// exceed bufsize: with bufsize 1500 and a long stream, reading stops at 2048
				// bytes.
				if (os.size() > bufsize) {
					break;
				}
			}

			byte[] bytes = os.toByteArray();
			if (bytes == null) {
				return "";
			}
			// A cut can split a multi-byte character; the String constructor replaces the broken
			// bytes instead of failing.
			String readString = new String(bytes, "UTF-8");
			return readString;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(os);
		}
		return "";
	}

	/**
	 * Captures magic bytes from an input stream and checks to see if they are
	 * equivalent to {@link java.util.zip.GZIPInputStream#GZIP_MAGIC
	 * GZIP_MAGIC}.
	 *
	 * @param is
	 *            The input stream to check.
	 * @return true if the stream begins with
	 *         {@link java.util.zip.GZIPInputStream#GZIP_MAGIC GZIP_MAGIC}.
	 */
	public static boolean isGzipped(InputStream is) {
		if (!is.markSupported()) {
			is = new BufferedInputStream(is);
		}
		// The mark limit of 2 covers exactly the two bytes read before reset.
		is.mark(2);
		int magic = 0;
		try {
			// The first byte forms the low half and the second the high half, the little-endian
			// order in which GZIP_MAGIC is defined.
			magic = is.read() & 0xff | ((is.read() << 8) & 0xff00);
			is.reset();
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
		return magic == GZIPInputStream.GZIP_MAGIC;
	}

	// 读取asset文件，UTF-8格式的字符串
	public static String readStringFromAsset(Context context, String assetName) {
		String ret = "";
		if (TextUtils.isEmpty(assetName)) {
			return ret;
		}
		if (context == null) {
			return ret;
		}
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] buffer;
		GZIPInputStream zin = null;
		try {
			out = new ByteArrayOutputStream();
			buffer = new byte[1024];
			in = context.getAssets().open(assetName);
			// Gzip-compressed assets are inflated while reading; others are copied as they are.
			if (!isGzipped(in)) {
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} else {
				zin = new GZIPInputStream(in);
				int count;
				while ((count = zin.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			byte[] bytes = out.toByteArray();
			if (bytes == null) {
				return "";
			}
			String readString = new String(bytes, "UTF-8");
			return readString;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(in);
			IoUtils.close(out);
			IoUtils.close(zin);
		}
		return ret;
	}

	public static Bitmap readBitmapFromAsset(Context context, String assetName) {
		Bitmap ret = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			// decodeStream returns null for data it cannot decode, and a null context fails inside
			// the try, so both cases return null.
			ret = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(in);
		}
		return ret;
	}

}
