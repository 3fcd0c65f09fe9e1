/*
 * Holds string keys shared across the app: share-action names each paired with a code string,
 * broadcast action names, and the download URL. Codes are strings, so compare them with equals.
 */
package com.zenreren.instrumentpracticeteacher.config;

public class Constants  {
	public static final String SHARE_MY_GROW ="SHARE_MY_GROW";
	/**
	 * This code and SHARE_RESOLVE_PROBLEM_CODE are both "1", so a code alone cannot tell these
	 * shares apart.
	 */
	public static final String SHARE_MY_GROW_CODE ="1";
	public static final String SHARE_RESOLVE_PROBLEM ="SHARE_RESOLVE_PROBLEM";
	public static final String SHARE_RESOLVE_PROBLEM_CODE="1";
	public static final String SHARE_HOMEWORK_TO_FRIENDS = "SHARE_HOMEWORK_TO_FRIENDS";
	public static final String SHARE_HOMEWORK_TO_WECHAT = "SHARE_HOMEWORK_TO_WECHAT";
	public static final String SHARE_HOMEWORK_TO_QQ = "SHARE_HOMEWORK_TO_QQ";
	public static final String SHARE_HONEWORK_TO_SINA = "SHARE_HONEWORK_TO_SINA";
	public static final String SHARE_MUSIC_TO_FRIENDS = "SHARE_MUSIC_TO_FRIENDS";
	public static final String SHARE_MUSIC_TO_SINA = "SHARE_MUSIC_TO_SINA";
	public static final String SHARE_MISIC_TO_WECHAT = "SHARE_MISIC_TO_WECHAT";
	public static final String SHARE_MISIC_TO_QQ = "SHARE_MISIC_TO_QQ";
	public static final String UPDATEHOMEWORK="com.homework.update";
	public static final String UPDATEHONGICON="com.hong.icon";
	public static final String UPDATEHONGICONMAIN="com.main.icon";
	
	/**
	 * Homework uses 6 to 9 and music 10 to 13; homework is friends 6, Sina 7, WeChat 8, QQ 9, not
	 * the declaration order.
	 */
	public static final String SHARE_HOMEWORK_TO_FRIENDS_CODE = "6";
	public static final String SHARE_HOMEWORK_TO_WECHAT_CODE = "8";
	public static final String SHARE_HOMEWORK_TO_QQ_CODE = "9";
	public static final String SHARE_HONEWORK_TO_SINA_CODE = "7";
	public static final String SHARE_MUSIC_TO_FRIENDS_CODE = "10";
	public static final String SHARE_MUSIC_TO_SINA_CODE = "11";
	public static final String SHARE_MISIC_TO_WECHAT_CODE = "12";
	public static final String SHARE_MISIC_TO_QQ_CODE = "13";

    /**
     * Built once, when the class loads, from TeacherConfig.SERVER_HTML plus the APK path.
     */
    public static final String downLoad_url = TeacherConfig.SERVER_HTML+"/android/pnl_t.apk";
}
