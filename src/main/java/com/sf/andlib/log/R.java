package com.sf.andlib.log;

/** 资源引用类 */
public final class R {
	 private R() {};
	 public static final class string {
		 private string() {};
		 public static final int app_name = 2131558423;
	 }
}
