/*
 * Holds the server base addresses and the relative endpoint paths that callers append to them.
 * Each path is a mutable static string. Several fields share the value "sdklogin". googlePay
 * carries a %s placeholder to be filled with String.format before use.
 */
package com.branefen.utils;

public class Urls {
	public static String BASE_LOGIN_URL = "https://sdk.example/sdk/";

	public static String WEB_BASE_LOGIN_URL = "https://sdk.example/user/";
	
	public static String getTime = "gettime";

	public static String sdkLogin = "sdklogin";

	public static String userCenter = "sdklogin";

	public static String user_agree = "help/getagreeversion";
	
	//绑定游客
	public static String binduser = "bindaccount";

	public static String forgetpasswd = "forgetpasswd/";

	public static String userUpgrade = "sdklogin";
	
	//ac合并
	public static String acinherit = "acinherit";
	
	/**
	 * The %s must be substituted, for example via String.format, before this path is appended to a
	 * base address.
	 */
	public static String googlePay = "sdkexchange/google/%s/android";  
	
	public static String createorder = "createorder";
	
	public static String updateVersion = "getversion/getversion";
	
	public static String getuserextra = "getuserextra";

	//解除绑定接口
	public static String cancelBind = "bindaccount/unbindaccount";

	//sdk开关
	public static String getswitch = "switch/getSwitch";

	//统计地址
	public static String slslog = "/api/timing";
}
