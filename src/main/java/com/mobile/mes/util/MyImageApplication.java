/*
 * Application subclass that, at startup, keeps the application context in a static field,
 * configures the shared ImageLoader, installs the crash handler and watches activity lifecycles.
 * Counting started activities tells when the app goes to the background and when it comes back. On
 * return, a worker thread reads the stored gesture settings for the logged-in account and posts
 * message 1 to the main-thread handler. That handler opens GestureVerifyActivity if a user name is
 * saved and the first settings record has its gesture flag on.
 */
package com.mobile.mes.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mobile.mes.activity.MyActivityManager;
import com.mobile.mes.dao.Gensture;
import com.mobile.mes.gensture.GestureVerifyActivity;
import com.mobile.mes.sqllite.DbService;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示加载的类
 */
@SuppressLint("HandlerLeak")
public class MyImageApplication extends Application {
	private static Context context;
	/**
	 * Number of activities started but not yet stopped; reaching 0 means the app is in the
	 * background.
	 */
	private int count=0;
	/**
	 * Starts true so the first launch is not taken as a return. It is cleared when count drops to
	 * 0 and is not set back here, so every later start from count 0 triggers the gesture check.
	 */
	private boolean isActive=true;
	/**
	 * Filled by the worker thread and read by the handler; the sendMessage after addAll hands the
	 * finished list over to the main thread.
	 */
	private List<Gensture> gensture=new ArrayList<Gensture>();
	private String username; 
	private Activity mactivity;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(gensture.size()>0){
					Log.e("-回到前台-",gensture.size()+"++"+gensture.get(0).getGestureopen()+"++"+gensture.get(0).getFingeropen());
					Log.e("-回到前台-",username.trim().length()+"");
					if(username.trim().length()>0&&(gensture.get(0).getGestureopen())){
						Intent intent_gensture=new Intent(mactivity,GestureVerifyActivity.class);
						// Needed because startActivity is called on the Application context rather
						// than on an Activity.
						intent_gensture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent_gensture);
					}
				}
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		
		MyImageApplication.initImageLoader(getApplicationContext());

		// 注册程序崩溃处理
		CrashHandler.getInstance().init(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity arg0, Bundle arg1) {
				 
			}
			public void onActivityDestroyed(Activity arg0) {
				 
			}
			public void onActivityPaused(Activity arg0) {
				 
			}
			public void onActivityResumed(Activity arg0) {
				MyActivityManager.getInstance().setCurrentActivity(arg0);
			}
			public void onActivitySaveInstanceState(Activity arg0,Bundle arg1) {

			}
			public void onActivityStarted(Activity arg0) {
				 mactivity=arg0;
				 username=HelpUtil.getSharedPreferences(mactivity, "USER_INFO", "UserName");
				if(count==0&&!isActive){//从后台回到前台
					//读取手势设置，开启时弹出手势验证
					gensture.clear();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							// The database read runs off the main thread, and its result is
							// appended to the list that was cleared just before the thread
							// started.
							gensture.addAll(DbService.getGenstureList(mactivity, HelpUtil.getSharedPreferences(mactivity, "USER_LOGIN", "UserAccount")));
							msg.what=1;
							handler.sendMessage(msg);
						}
					}).start();
				}
				count++;
				
			}
			public void onActivityStopped(Activity arg0) {
				count--;
				if(count==0){//所有Activity都已停止，切换到后台
					//记录状态
					Log.e("-切到后台-",username);
					isActive=false;
				}
				
			}
		});

	}

	// 初始化ImageLoader
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(100, 100)
				// 内存缓存文件的最大长宽
				.threadPoolSize(2)
				// 线程池内加载的数量
				.threadPriority(3)
				.memoryCache(new WeakMemoryCache())
				// 兼顾内存和缓存的效率。
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 5 * 1000)).build();
		ImageLoader.getInstance().init(config);
	}
	
    /**
     * The application context, set in onCreate.
     */
    public static Context getContext() {  
        // Null until onCreate has run.
        return context;  
    }  

}
