/*
 * Handler for menu responses: each Message's obj is cast to MenuResultModelNew and its status
 * value is parsed as an integer, with any failure caught and printed.
 */
package com.mobile.mes.util;

import android.os.Handler;
import android.os.Message;

import com.mobile.mes.model.MenuResultModelNew;

/**
 * 处理HTTP请求的Handler类，扩展自Handler类
 * */
public class HttpMenuHandler extends Handler {	
 
	private Object params;

	public String _TK;

	public String module;

	public String type;


	/**
	 * Holds any object a caller wants to pair with this handler; getParams returns it uncast as
	 * Object.
	 */
	public void setParams(Object params){
		this.params = params;
	}
	
	/**getParams这个方法的功能和setParams正好相反，它是将方法执行前设置的参数作为指定的对象返回*/
	public Object getParams(){
		return this.params;
	}

	/**下面代码中的msg.obj就是HTTP请求响应对象MenuResultModelNew*/
	@Override
	public void handleMessage(Message msg) {		
    try{    

    	MenuResultModelNew _resultMessage = (MenuResultModelNew)msg.obj;
      	int resultStatus =Integer.parseInt(_resultMessage.getStatusValue());
      	switch(resultStatus){
			}
			
		}catch(Exception ex){
			ex.printStackTrace();			
		}	
	}
}
