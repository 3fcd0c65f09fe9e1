/*
 * Names the keys read from the backend's JSON replies and the user values kept in
 * SharedPreferences, so each key is spelled in one place.
 */
package com.zenreren.instrumentpracticeteacher.config;

/**
 * 
 * 定义一些程序json数据里的query关键字，便于之后的分析与定位
 * 
 */
public class DataStruct 
{
	public final static String ERROR_NO = "errno";
	public final static String JSON_TOTAL = "total";
	public final static String JSON_OK = "1";  // 后台数据请求正确Code
	public final static String JSON_DATA = "data";
	public final static String JSON_ERROR = "error";
	public final static String PHPSESSID = "PHPSESSID";

	/**
	 * 
	 * Account 在于用户账户链接体部分定义的字符串存储与参数值等
	 * 
	 */
	public static final class USER
	{
		/* 运行的 SharedPreferences */
		public final static String SP_NAME = "user";
		/* SharedPreferences 中 config 对应 String */
		public final static String UID  = "uid";
		/**
		 * Like UID, these are key names inside the "user" preferences file, not the stored values.
		 */
		public final static String PASSWORD = "password";
		public static final String USER_JSON = "user_JSON";
		public static final String DEFINE_ERROR ="define_error";

	}
}
