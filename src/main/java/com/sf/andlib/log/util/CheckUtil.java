/*
 * Computes a file's Adler32 checksum and answers permission and connectivity questions for the
 * logging code. The two permission checks report a missing permission only on API 23 and up, where
 * permissions are checked at runtime, and they read FileLogFactory.sContext, so that context must
 * be set first. isNetAvailable builds on the network-state check.
 */
package com.sf.andlib.log.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.sf.andlib.log.FileLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class CheckUtil {

	private static final String TAG = "CheckUtil";

	/**
	 * 获取校验码
	 * 
	 * @param file 要计算的文件
	 * @return Adler32 校验值，读取失败时返回 -1
	 */
	public static long getChecksum(final File file) {
		InputStream in = null;
		CheckedInputStream cis = null;
		try {
			in = new FileInputStream(file);
			// Adler32 values are unsigned 32-bit, from 0 to 0xFFFFFFFF, so the -1 returned on
			// failure can never be a real checksum.
			cis = new CheckedInputStream(in, new Adler32());
			byte[] buffer = new byte[2048];
			// The loop only drains the file; CheckedInputStream updates the checksum as each
			// 2048-byte chunk is read.
			while (cis.read(buffer) != -1)
				;
			return cis.getChecksum().getValue();
		} catch (IOException e) {
			Log.e(TAG, "getChecksum", e);
			return -1;
		} finally {
			HelpUtil.closeSilently(cis);
			HelpUtil.closeSilently(in);
		}
	}

	/**
	 * 检查网络是可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetAvailable(Context context) {

		//没有网络状态权限时直接视为网络可用
		if(checkNoNetAccessPermission()) {
			FileLogFactory.getDebugLoger().d(TAG,"无网络状态权限");
			return true;
		}
		
		// 获取连接对象
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nw = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, which yields
			// false.
			return (nw != null && nw.isAvailable());
		} catch (Exception e) {
			Log.e(TAG, "getChecksum", e);
			return false;
		}

	}

	/**
	 * 检查是否有sdcard读写权限
	 * @return
	 */
	public static boolean checkNoSDcardPermission() {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Below API 23 this is always false, because permissions there are granted at install
		// time.
		return (sdkVersion >= 23)
				&& (FileLogFactory.sContext
						.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())!= PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * 检查是否有网络状态权限
	 * @return
	 */
	public static boolean checkNoNetAccessPermission(){
		int sdkVersion = Build.VERSION.SDK_INT;
		return (sdkVersion >= 23)
				&& (FileLogFactory.sContext
						.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(), Process.myUid())!= PackageManager.PERMISSION_GRANTED);
	}
	
}
