/*
 * Notification listener service that polls an alert endpoint and shows each returned entry as a
 * status-bar notification. When a network is available and a base url is stored, onStart sends the
 * request to HttpGetInfoUtils with handlermsg. On success handlermsg posts one notification per
 * detail entry; on an expired token it calls loginHttp, whose result handlerLogin saves. onCreate
 * must run first, because it creates mNotificationManager and the shared mBuilder. The listener
 * callbacks keep a static snapshot of the active notifications, and showIntentActivityNotify reads
 * it to cancel one of them once more than three are shown.
 */
package com.mobile.mes.polling;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mobile.imap.R;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.model.LoginInputModel;
import com.mobile.mes.model.LoginResultModel;
import com.mobile.mes.model.PushMessageModel;
import com.mobile.mes.util.Constant;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpHandlerUtil;
import com.mobile.mes.util.HttpHandlerUtilTwo;
import com.mobile.mes.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PollingService extends NotificationListenerService {

	/**
	 * 服务的名字
	 */
	public static final String ACTION = "com.mes.service.PollingService";
	private NotificationManager mNotificationManager;
	/**
	 * Used as a single slot: index 0 holds the latest array from getActiveNotifications and is
	 * replaced on each posted or removed notification.
	 */
	private static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<>();
	/**
	 * Length of that latest array; it stays 0 until the first listener callback.
	 */
	private static int mCurrentNotificationsCounts = 0;

	NotificationCompat.Builder mBuilder;// 构建消息
	/**
	 * Serves both as the PendingIntent request code and as the notification ID, and goes up by one
	 * after each post.
	 */
	int notifyId = 1;
	HttpHandlerUtilTwo handlermsg = new HttpHandlerUtilTwo() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			PushMessageModel result = (PushMessageModel) msg.obj;
			if (null != result) {
				// A null or non-numeric status makes parseInt throw here.
				int status = Integer.parseInt(result.getStatusValue());
				switch (status) {
				case Constant.STATECODE_TOKENOVER:// token失效
					// This branch only starts a login with the saved account and password; it does
					// not repeat the alert request.
					String userName = HelpUtil.getSharedPreferences(
							PollingService.this, "USER_LOGIN", "UserAccount");
					String userpwd = HelpUtil.getSharedPreferences(
							PollingService.this, "USER_LOGIN", "UserPwd");
					loginHttp(userName, userpwd);
					break;
				case Constant.STATECODE_SUCCESS:
					if (result.isSuccess()) {
						// Each detail entry becomes its own notification, in list order.
						for (int i = 0; i < result.getDetail().size(); i++) {
							String title = result.getDetail().get(i).getTitle();
							String message = result.getDetail().get(i).getMessage();
							String url = result.getDetail().get(i).getUrl();
							showIntentActivityNotify(title, message, url);
						}
					}
					break;
				}
			}
		}
	};
	
	HttpHandlerUtil handlerLogin = new HttpHandlerUtil() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginResultModel result = (LoginResultModel) msg.obj;
			if (null != result) {
				int status = Integer.parseInt(result.getStatusValue());
				switch (status) {
				case Constant.STATECODE_SUCCESS:
					// USER_INFO is cleared before the save, so no key from the old session is left
					// beside the new token, log ID, login time, user name and user type.
					HelpUtil.clearSharedPerfrence(PollingService.this,
							"USER_INFO");
					HelpUtil.save_user_info(PollingService.this,
							result.getToken_Id(), result.getLogID(),
							result.getLoginTime(), result.getUserName(),
							result.getUserType());
					break;
				}
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}


	@Override
	public void onCreate() {
		// Order matters: showing or clearing a notification needs both the manager and the
		// builder.
		initService();
		initNotify();
	}

	private void initService() {
		// 消息通知栏
		// 定义NotificationManager
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private void initNotify() {
		// One builder serves every notification; showIntentActivityNotify overwrites its title,
		// text, ticker and intent before each build.
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("测试标题")// 设置通知栏标题
				.setContentText("测试内容") // 消息内容
				.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT)) // 设置通知栏点击意图
				.setNumber(notifyId) // 设置通知集合的数量
				.setTicker("测试通知来啦") // 通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
				.setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
				.setOngoing(false)// true设置他为一个正在进行的通知
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS) // 添加默认声音、振动和呼吸灯
				.setSmallIcon(R.drawable.ic_notifications);// 设置通知小ICON

	}

	public void clearNotify(int Id) {
		mNotificationManager.cancel(Id);// 删除一个特定的通知ID对应的通知
	}

	public void clearAllNotify() {
		mNotificationManager.cancelAll();// 清除所有的通知
	}

	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * At most one poll per start. Nothing is sent when offline or when the base url is empty or
	 * blank, and errors while starting the request are ignored.
	 */
	public void onStart(Intent intent, int startId) {
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");
			if ((url == null) || (url.trim().length() == 0)) {
				return;
			}
			url = url + "/mobile/logistics/andon/alertMessage.jhtml?_TK="
					+ HelpUtil.getSharedPreferences(this, "USER_INFO", "Token");
			try {
				HttpGetInfoUtils.startHttpThreadTwo(handlermsg,
						PushMessageModel.class, url);
			} catch (Exception e1) {
			}
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		updateCurrentNotifications();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.e("--删除的通知--", sbn.toString());
		updateCurrentNotifications();
	}

	/**
	 * 更新当前的通知数组
	 */
	private void updateCurrentNotifications() {
		try {
			// 获取状态栏当前的通知, 返回数组
			StatusBarNotification[] activeNos = getActiveNotifications();
			// 使用容器存取数据, 便于数据的管理, 因为activeNos的长度是不断变化的
			if (mCurrentNotifications.size() == 0) { // 如果是初始调用, 则没有元素所以手动添加
				// Slot 0 is created once, so that set(0, ...) below has an index to replace.
				mCurrentNotifications.add(null);
			}

			mCurrentNotifications.set(0, activeNos);
			mCurrentNotificationsCounts = activeNos.length;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showIntentActivityNotify(String title, String message, String url) {
		mBuilder.setAutoCancel(true)
				.setContentTitle(title).setContentText(message)
				.setTicker(message);

		// The entry url is joined to the token with "&", so it is expected to carry its own query
		// string already.
		String pageUrl=HelpUtil.GetGlobalSharedPreferences(this, "url")+ url	+ "&_TK="+ HelpUtil.getSharedPreferences(this, "USER_INFO", "Token");
		Intent resultIntent = new Intent(this, ContentActivity.class);
		resultIntent.putExtra("notificationurl", pageUrl);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Because the request code is notifyId, each notification gets its own PendingIntent with
		// its own page URL.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);

		Log.e("--haajjaja---", mCurrentNotificationsCounts + "");
		// With more than three active notifications, for example a count of 4, the entry at index
		// 2 of the snapshot is cancelled before the new one is posted.
		if (mCurrentNotificationsCounts > 3) {
			Log.e("--需要删除第一个消息--", "--准备删除--");
			Log.e("--需要删除消息的ID--", "" + mCurrentNotifications.get(0)[2]);
			clearNotify(mCurrentNotifications.get(0)[2].getId());// 删除通知
		}
		// Post-increment: this notification uses the current ID, for example 1, and the next one
		// uses 2.
		mNotificationManager.notify(notifyId++, mBuilder.build());// 通过通知管理器发送通知
		Log.e("hahhahahha", "aaaaaaaaa");
	}
	
	public void loginHttp(String userAccount, String password) {
		// The result arrives in handlerLogin; errors while starting the request are ignored.
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HelpUtil.GetGlobalSharedPreferences(this, "url");
			url += "/mobile/mobileLogin.jhtml";
			LoginInputModel input = new LoginInputModel(userAccount, password);
			try { // 联网获取数据
				HttpGetInfoUtils.startHttpThread(handlerLogin, input,
						LoginResultModel.class, url);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every notification this app has posted once the service stops.
		clearAllNotify();
		System.out.println("Service:onDestroy");
	}


	

}
