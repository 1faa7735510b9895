/*
 * Holds shared configuration: the server base address, relative request paths, user-facing message
 * texts, response status codes and a few mutable static flags that other classes can read and
 * write at run time. HttpGetInfoUtils turns STATECODE_FAIL into the string "400" and pairs it with
 * NRTWORKTIMEOUT whenever a request throws.
 */
package com.mobile.mes.util;

public class Constant {
	public static final String ServerBaseURL = "https://api.example/AndWebServer";// 使用地址

	/**
	 * Relative paths with a leading slash and no host; a host such as ServerBaseURL must be put in
	 * front before a request can use them.
	 */
	public static final String LOGIN = "/mobile/mobileLogin.jhtml";// 登陆地址
	public static final String CHANGE_PWD = "/mobile/mobileModifyPwd.jhtml";// 重置密码

	public static final String CONTENT_FRAGMENT_PATH = "/mobile/menu.jhtml?type=iMap";// 首页数据接口
	public static final int POLLINGSECONDS = 10;// 推送间隔时间

	public static final String PUSHMESSAGE = "/android/pushMsgInfo.jhtml";// 消息推送接口
	public static final String EVERYMESSAGE = "/android/searchMsgInfo.jhtml";// 指定消息推送接口

	public static final String UpdateAppVersion = "/updateAppVersion.jhtml";// 版本检测
	public static final String MENU = "/android/mobileMenu.jhtml?type=iMap";// 获取主菜单
	public static final String SPEEDKANBAN = "/mobile/speedyKanBan/getMainInfo.jhtml";
																	// 获取速度看板
	public static final String GETDATA = "/systemManagement/Notice/fiveNotice.jhtml";// 获取后台存放的五条数据
	public static final String MESSAGEPUSH = "/mobile/logistics/andon/alertMessage.jhtml";// 报警信息
	public static final String INFORMATION = "/mobile/newsArticle/getNewsArticle.jhtml";
	public static final String GETIMAGE = "/systemManagement/Picture/getImgForApp.jhtml";

	/**
	 * Not final, so any class may replace these texts at run time; NRTWORKTIMEOUT is the
	 * description HttpGetInfoUtils attaches to every failed request.
	 */
	public static String NRTWORKERROR = "当前网络不可用，请检查网络设置";

	public static String NRTWORKTIMEOUT = "网络连接超时，请重试!";
	public static String DOWNLOADERROR = "无法下载，请重试!";

	/**
	 * HttpGetInfoUtils builds its failure status as STATECODE_FAIL + "", so status values travel
	 * as strings such as "400".
	 */
	public static final int STATECODE_SUCCESS = 200; // 200未异常
	public static final int STATECODE_FAIL = 400; // 400为出现异常
	public static final int STATECODE_NOUPDATE = -9004; // -9004为已经为最新的版本,不需要更新
	public static final int STATECODE_LASTESTVERSION = 401; // 401为已经为最新的版本,不需要更新
	public static final int STATECODE_TOKENOVER = -7004; // -7004为token过期
	
	public static String UPLOADSUCCESS = "上传成功";
	public static String UPLOADFAIL = "上传失败";
	
	/**
	 * Mutable process-wide flags: UpdateApk starts true, while ScreenHeight and CanPull below
	 * start at their defaults 0.0f and false until some code assigns them.
	 */
	public static boolean UpdateApk = true; //是否需要更新 
	
	public static float ScreenHeight;
	
	public static final String CHANGEPWD = "CHANGE_ME_PASSWORD";

	public static boolean CanPull; //下拉刷新开关
	
	public static final String UPLOAD_MESSAGEVID_TYPE = "上传视频"; //代办类型上传视频
	
	//三个点的状态--普通状态
	public static final int POINT_STATE_NORMAL = 0x00;
	//三个点的状态--选择状态
	public static final int POINT_STATE_SELECTED = 0x01;
	//三个点的状态--错误状态
	public static final int POINT_STATE_WRONG = 0x02;

}
