/*
 * Shows short, long or custom-length messages through one shared Toast created on first use and
 * reused afterwards. A new message replaces the text of the current toast instead of queuing
 * another. Each show method sets the duration, then the text, then calls show.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例管理toast
 */
public class ToastUtils {
	/**
	 * Built from the application context, not the passed one, so it holds no activity. Once it
	 * exists, the context argument of later calls is ignored.
	 */
	private static Toast mToast;
	public final static boolean isShow = true;
	private ToastUtils() {
		// Throwing here stops even reflective instantiation from producing an instance.
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	private static void createToast(Context context){
		if(mToast == null){
			mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 短时显示Toast
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, CharSequence message) {
		createToast(context);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(message);
		mToast.show();
	}

	/**
	 * 短时显示Toast
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, int message) {
		createToast(context);
		mToast.setDuration(Toast.LENGTH_SHORT);
		// In the int overloads, message is a string resource id resolved by Toast.setText(int),
		// not a number to print.
		mToast.setText(message);
		mToast.show();
	}

	/**
	 * 长时间显示Toast
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, CharSequence message) {
		createToast(context);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setText(message);
		mToast.show();
	}

	/**
	 * 长时间显示Toast
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, int message) {
		createToast(context);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setText(message);
		mToast.show();
	}

	/**
	 * 自定义显示Toast时间
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, CharSequence message, int duration) {
		createToast(context);
		mToast.setDuration(duration);
		mToast.setText(message);
		mToast.show();
	}

	/**
	 * 自定义显示Toast时间
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void show(Context context, int message, int duration) {
		createToast(context);
		mToast.setDuration(duration);
		mToast.setText(message);
		mToast.show();
	}
}
