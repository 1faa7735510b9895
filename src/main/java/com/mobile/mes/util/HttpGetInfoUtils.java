/*
 * Runs an HTTP POST on a new background thread, turns the reply into an object of the requested
 * class via JSON, and hands it to an Android Handler inside a Message. startHttpThread sends the
 * input object's declared fields as form parameters through getInfo. startHttpThreadTwo posts to
 * the URL alone through getInfotwo and also attaches the raw reply text. In both, a thrown
 * exception is replaced by a freshly built result object carrying the failure status and the
 * timeout text, so the handler receives a message either way.
 */
package com.mobile.mes.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mobile.mes.model.ResultModelNew;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpGetInfoUtils {
	
	/**
	 * Per-thread slot: getInfotwo stores the raw reply and HttpThreadTwo.run reads it afterwards
	 * on the same worker thread, so concurrent requests never see each other's text.
	 */
	private static ThreadLocal<String> rawReply = new ThreadLocal<String>();
	/**
	 * 开启线程
	 * @param handler
	 * @param inputT
	 * @param resultTClass
	 * @param url
	 * @throws Exception 
	 */
	public static<TInput,TOut extends ResultModelNew> void startHttpThread(HttpHandlerUtil handler,TInput inputT, Class<TOut> resultTClass,String url) throws Exception{
		// Runs on the caller's thread before any thread starts, so an exception from it reaches
		// the caller, not the handler.
		ValidateUtil.ValidateColumn(inputT);
		// HttpThread's constructor takes a Handler, so HttpHandlerUtil must be a Handler subtype
		// for this call to compile.
		Runnable httpThread = new HttpThread<TInput,TOut>(handler, inputT, resultTClass,url);
		new Thread(httpThread).start();
	}
	
	public static<TOut> void startHttpThreadTwo(HttpHandlerUtilTwo hanldertwo, Class<TOut> resultTClass,String url){
		Runnable httpThreadtwo = new HttpThreadTwo<TOut>(hanldertwo,resultTClass,url);
		new Thread(httpThreadtwo).start();
	}
	
	/**
	 * 获取实体
	 * @param inputT 条件实体
	 * @param resultTClass 返回实体类型
	 * @return 返回实体
	 * @throws Exception
	 */
	public static<TInput,TOut> TOut getInfo(TInput inputT, Class<TOut> resultTClass,String url) throws Exception {
		try {
			TOut resultT = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only fields declared on the input's own class are sent, not inherited ones; an input
			// with account = "a" and pwd = null posts account=a and an empty pwd.
			Field[] fields = inputT.getClass().getDeclaredFields();

			for (Field field : fields) {
				field.setAccessible(true);
				params.add(new BasicNameValuePair(field.getName(),
						field.get(inputT) == null ? "" : field.get(inputT).toString()));
			}
			String str = HttpUtil.postData(url, params);
			Log.e("--url=============", url);
			Log.e("--str=============", str);
			// The XML wrapper is stripped first; an empty result leaves resultT null, and null is
			// what gets returned.
			String infoString = HelpUtil.dataFormat(str);
			if(infoString != null && !infoString.equals("")){
				resultT = JSONUtils.fromJson(infoString,resultTClass);
			}
			return resultT;

		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped so callers get a plain Exception whose cause is the original one.
			throw new Exception(e);
		}
	}
	
	/**
	 * 获取实体
	 * @param resultTClass 返回实体类型
	 * @return 返回实体
	 * @throws Exception
	 */
	public static<TOut> TOut getInfotwo(Class<TOut> resultTClass,String url) throws Exception {
		TOut resultT = null;
		try {
			rawReply.set(HttpUtil.postDataturl(url));
			Log.e("--url=============", url);
			Log.e("--str=============", rawReply.get());
			String infoString = HelpUtil.dataFormat(rawReply.get());
			if(infoString != null && !infoString.equals("")){
				resultT = JSONUtils.fromJson(infoString,resultTClass);
			}
			return resultT;

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}
	
	
	//开启新线程
	public static class HttpThread<TInput,TOut> implements Runnable{
		private Handler handler;
		private Class<TOut> resutTClass;
		private TInput inputT;
		private String url;
		
		public HttpThread(){
			
		}
		public HttpThread(Handler handler , TInput inputT, Class<TOut> resutTClass,String url){
			
			this.handler = handler;
			this.inputT = inputT;
			this.url = url;
			this.resutTClass = resutTClass;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				msg.obj = getInfo(inputT, resutTClass,url);
			} catch (Exception e) {
				TOut resutT;
				try {
					// Needs a public no-argument constructor on the result class; if that or the
					// casts fail, obj stays null and the message is still sent.
					resutT = resutTClass.getConstructor().newInstance();
					((ResultModelNew) resutT).setStatusValue(Constant.STATECODE_FAIL + "");
					((ResultModelNew) resutT).setStateDescription(Constant.NRTWORKTIMEOUT);
					msg.obj =resutT;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			// handleMessage runs on the thread of the handler's Looper, not on this worker thread.
			handler.sendMessage(msg);
		}
	}
	
	
	public static class HttpThreadTwo<TOut> implements Runnable{
		private Handler handlertwo;
		private Class<TOut> resutTClass;
		private String url;
		public HttpThreadTwo(){
			
		}
		public HttpThreadTwo(Handler handler , Class<TOut> resutTClass,String url){
			
			this.handlertwo = handler;
			this.url = url;
			this.resutTClass = resutTClass;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				msg.obj = getInfotwo(resutTClass,url);
				Bundle bundle = new Bundle();
				// The raw reply travels in the bundle under "data"; on failure no bundle is set.
				bundle.putString("data", rawReply.get());
				msg.setData(bundle);
			} catch (Exception e) {
				TOut resutT;
				try {
					// TOut is unbounded here, so a result class that is not a ResultModelNew fails
					// the cast inside this try and leaves obj null.
					resutT = resutTClass.getConstructor().newInstance();
					((ResultModelNew) resutT).setStatusValue(Constant.STATECODE_FAIL + "");
					((ResultModelNew) resutT).setStateDescription(Constant.NRTWORKTIMEOUT);
					msg.obj =resutT;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			handlertwo.sendMessage(msg);
		}
	}
	

}
