/*
 * Groups small static helpers: a connectivity check, removal of an XML string wrapper around
 * server replies, creation of a download directory, SharedPreferences access and the app version
 * lookup. Each preference helper opens a named private file and writes with commit(), which
 * finishes synchronously before returning. Reads fall back to an empty string or false when the
 * key is absent. The file-name constants below are the names to pass as xfilename when reading
 * values back, e.g. getSharedPreferences(ctx, USER_INFO, "Token").
 */
package com.mobile.mes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class HelpUtil {

	
	/**
	 * Preference file names; each save_* method below writes a fixed set of keys into one of them.
	 */
	public static final String USER_INFO = "USER_INFO"; // 用户信息
	public static final String USER_LOGIN = "USER_LOGIN"; // 用户登录信息
	public static final String IMG_DATAS = "IMG_DATAS";// 图片信息数据存储
	public static final String USER_GESTURE_LOCK = "USER_GESTURE_LOCK"; // 用户手势信息
	public static final String USER_FINGER_LOCK = "USER_FINGER_LOCK"; // 用户指纹信息
	public static final String POLL_STATE="POLL_STATE";
	
	
	/**
	 * 判断是否有网络链接
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; otherwise the answer is the active
		// network's isAvailable().
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	
	/**
	 * 字符串过滤
	 * @param xStringResult
	 * @return
	 */
	public static  String dataFormat(String xStringResult){
		String str = xStringResult;
		String openTag= "<string xmlns=\"http://tempuri.org/\">";
		String closeTag= "</string>";
		String xmlDeclaration= "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		// Stripping happens only when all three markers are present, e.g. the declaration followed
		// by <string xmlns=...>{"a":1}</string> becomes {"a":1}; a reply missing any marker comes
		// back untouched, and a null argument throws at contains.
		if(str.contains(openTag)&&str.contains(closeTag)&&str.contains(xmlDeclaration)){
			str = str.replace(openTag, "");
			str = str.replace(closeTag, "");
			str = str.replace(xmlDeclaration, "");
			str = str.trim();
		}
		
		
		return str;
	}
	
	
	
	public static String getApkPath(){
		// The three segments fill initPath's packageName, rootPath and childPath parameters in
		// that order, so the result is the base path followed by all three joined.
		String rootPath = "/com.belong.campus";
		String filePath = "/file";
		String functionPath = "/apk";
		return initPath(rootPath,filePath,functionPath);
		
	}
	
	/**
	 * 初始化目录
	 * @param packageName
	 * @param rootPath
	 * @param childPath
	 * @return
	 */
	private static String initPath(String packageName,String rootPath,String childPath){
		String basePath;
		String storageState = Environment.getExternalStorageState();
		// External storage when it is mounted, otherwise the app's private files directory reached
		// through MyImageApplication's static context.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) // if sd card exist
		{
			File pathFile = Environment.getExternalStorageDirectory();
			basePath = pathFile.getPath();
		}else{
			basePath = MyImageApplication.getContext().getFilesDir().getPath();
		}
		
		String returnPath = basePath+packageName+rootPath+childPath;
		
		// Each level is created only if absent, so repeated calls leave existing directories in
		// place.
		File file = new File(basePath+packageName); // create file path
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(basePath+packageName+rootPath); // create file path
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(returnPath); // create file path
		if (!file.exists()) {
			file.mkdirs();
		}
		return returnPath;
	}
	
	
	/**
	 * 获取用户信息
	 * 
	 * @param key
	 * @return
	 */
	public static String getSharedPreferences(Context context,String xfilename, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(xfilename, Context.MODE_PRIVATE);
		// A missing key yields "", so an absent value looks the same as a stored empty string.
		String result = sharedPreferences.getString(key, "");
		return result;
	}
	
	/**
	 * 获取用户信息
	 * 
	 * @param key
	 * @return
	 */
	public static boolean getSharedPreferencesBoolean(Context context,String xfilename, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(xfilename, Context.MODE_PRIVATE);
		// A missing key yields false.
		boolean result = sharedPreferences.getBoolean(key, false);
		return result;
	}
	
	/**
	 * 保存用户信息
	 * 
	 * @param key
	 */
	public static void setSharedPreferences(Context context,String xfilename, String key,String valeu) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(xfilename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, valeu);
		// commit() writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	/**
	 * 显示Toast
	 */
	public static void showToast(Context mContext, String showText) {
		Toast.makeText(mContext, showText,
				Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 清除SharedPreferences
	 */
	public static void clearSharedPerfrence(Context mContext ,String SharedpreferenName) {
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences(SharedpreferenName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Removes every key in the named file, e.g. clearing USER_LOGIN drops the account,
		// password and both flags together.
		editor.clear();
		editor.commit();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param context
	 */
	public static void save_user_info(Context context,String Token, String LogID,
			String loginTime, String UserName, String UserType) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// These keys are read back by name through getSharedPreferences(context, USER_INFO, key).
		editor.putString("LogID", LogID);//用户Code
		editor.putString("Token", Token);
		editor.putString("LoginTime", loginTime);//登陆时间
		editor.putString("UserName", UserName);//员工名字
		editor.putString("UserType", UserType);//员工类型
		editor.commit();
	}
	
	public static void save_img_data(Context context,String imgone, String imgtwo,String imgthree,String version){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				IMG_DATAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Each call replaces all four keys at once: imgone, imgtwo, imgthree and imgver.
		editor.putString("imgone", imgone);
		editor.putString("imgtwo", imgtwo);
		editor.putString("imgthree", imgthree);
		editor.putString("imgver", version);
		
		editor.commit();
	}
	
	
	public static void save_user_login(Context context,String xUserAccount, String xUserPwd,boolean xIsRemeber,boolean xIsLogin) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorAp = sharedPreferences.edit();
		
		// The two flags are stored as booleans, so read them with
		// getSharedPreferencesBoolean(context, USER_LOGIN, "IsRemeber"), not the string getter.
		editorAp.putString("UserAccount", xUserAccount);
		editorAp.putString("UserPwd", xUserPwd);
		editorAp.putBoolean("IsRemeber", xIsRemeber);
		editorAp.putBoolean("IsLogin", xIsLogin);
		
		editorAp.commit();
	}
	
	/**
	 * Gesture and fingerprint switches live in separate files, each under one boolean key.
	 */
	public static void save_gesture_open(Context context,boolean usegesture){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_GESTURE_LOCK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("UserGesture", usegesture);
		editor.commit();
		
	}
	
	public static void save_finger_open(Context context,boolean usefinger){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_FINGER_LOCK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("UserFinger", usefinger);
		editor.commit();
	}

	/**
	 * 保存轮询状态
	 * 
	 * @param xisPoll
	 */
	public static void save_user_poll(Context context,boolean xisPoll) {
		// Uses the application context, unlike most helpers here; read the value back with
		// get_user_poll(context, POLL_STATE, "IsPoll").
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
						POLL_STATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("IsPoll", xisPoll);
		editor.commit();
	}
	
	/**
	 * 获取轮询状态
	 * 
	 * @return
	 */
	public static boolean get_user_poll(Context context,String xfilename, String key) {
		// Works like getSharedPreferencesBoolean: any file and key can be passed, and a missing
		// key gives false.
		SharedPreferences sharedPreferences = context.getSharedPreferences(xfilename, Context.MODE_PRIVATE);
		boolean isPoll = sharedPreferences.getBoolean(key, false);
		return isPoll;
	}
	
	/**
	 * All three global helpers below share this one file.
	 */
	private static final String GLOBAL_PREFS = "GLOBAL_PREFS_DB";
	/**
	 * 保存全局数据
	 */
	public static void SetGlobalSharedPreferences(Context context,String key,String value) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
						GLOBAL_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static void ClearGlobalSharePreferences(Context context,String key) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
						GLOBAL_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key argument is not used; every entry in the global file is removed.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 获取全局配置数据
	 */
	public static String GetGlobalSharedPreferences(Context mContext, String key) {
		SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences(
				GLOBAL_PREFS, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	
	/**
	 * 获取当前版本
	 * @param mContext
	 * @return
	 */
	public static String getCurrentVersion(Context mContext) {
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String version = "1.0";
		PackageManager mPackageManager = mContext.getPackageManager();
		try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			version = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
