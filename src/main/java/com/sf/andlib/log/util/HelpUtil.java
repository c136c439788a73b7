package com.sf.andlib.log.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpUtil {

	private static final String TAG = "HelpUtil";

	public static void closeSilently(Closeable obj) {
		if (obj != null) {
			try {
				obj.close();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

	}

	/**
	 * 格式化时间戳
	 * 
	 * @param format
	 *            格式
	 * @param millis
	 *            时间戳
	 * @return 格式化后的时间字符串
	 */
	public static String formatMills(String format, long millis) {
		// A new SimpleDateFormat per call, since instances are not thread-safe. Uses the default
		// locale and time zone.
		return new SimpleDateFormat(format).format(millis);
	}

	/**
	 * 将字符串格式化为日期
	 * 
	 * @param format
	 *            格式
	 * @param str
	 *            字符串
	 * @return 返回日期对象
	 */
	public static Date parseTime(String format, String str) {
		try {
			// Returns null for an unparsable string or an invalid pattern.
			return new SimpleDateFormat(format).parse(str);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * 时间是否在距当前时间几天前
	 * 
	 * @param date
	 *            要判断的时间
	 * @param days
	 *            天数
	 * @return 是否在几天前
	 */
	public static boolean isDaysAgo(Date date, int days) {
		if (date == null) {
			return false;
		}
		try {
			Calendar cal = Calendar.getInstance();
			Calendar compareDate = Calendar.getInstance();
			compareDate.setTimeInMillis(date.getTime());
			// Example: days = 7 at noon on the 10th gives noon on the 3rd. A negative days value
			// moves the cutoff into the future.
			cal.add(Calendar.DAY_OF_YEAR, -days);
			// Strictly earlier: a date exactly days ago returns false.
			return cal.after(compareDate);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}
	}

	/**
	 * 删除一个目录（可以是文件） delete file or directory and all sub content .
	 * 
	 * @param file
	 *            要删除的文件或目录
	 * @param onlySub
	 *            为 true 时只删除目录下的内容，保留目录本身
	 */
	public static void delete(final File file, boolean onlySub) {
		// 传入的文件路径不存在
		if (null == file || !file.exists()) {
			return;
		}

		if (file.isFile()) {
			file.delete();
			return;
		}

		File files[] = file.listFiles();
		// listFiles returns null when the contents cannot be listed.
		if (null == files) {
			if (!onlySub) {
				file.delete();
			}
			return;
		}
		// 删除目录下的所有文件
		for (File f : files) {
			// Nested entries are removed entirely, including subdirectories.
			delete(f, false);
		}

		// 删除主目录
		if (!onlySub) {
			file.delete();
		}
	}
	
	public static Map<String,String> json2MapStr(String json){
		// Returns null for null or empty input and for invalid JSON.
		if(TextUtils.isEmpty(json)) return null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			Map<String, String> map = new HashMap<>();
			while (iterator.hasNext()){
				String key = iterator.next();
				// Nested objects and arrays become their JSON text, and JSON null becomes the
				// string "null".
				map.put(key,jsonObject.get(key).toString());
			}
			
			return map;
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return null;
	}
	
	public static String mapStr2Json(Map<String, String> map){
		if(map == null) return null;
		JSONObject jsonObject = new JSONObject(map);
		return jsonObject.toString();
	}
	
	
}
