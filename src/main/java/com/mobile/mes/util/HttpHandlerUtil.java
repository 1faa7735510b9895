/*
 * Handler that reads each Message's obj as a ResultModelNew and parses its status value as an
 * integer; a wrong obj type, a null obj or a non-numeric status is caught and only printed.
 */
package com.mobile.mes.util;

import android.os.Handler;
import android.os.Message;

import com.mobile.mes.model.ResultModelNew;

public class HttpHandlerUtil extends Handler {		
	private Object params;
	public String userAccount;
	public String userPwd;


	public void setParams(Object params){
		this.params = params;
	}
	
	public Object getParams(){
		return this.params;
	}


	@Override

	public void handleMessage(Message msg) {		
       try{
			ResultModelNew resultMessage = (ResultModelNew)msg.obj;
			
			int resultStaus = Integer.parseInt(resultMessage.getStatusValue());
			switch(resultStaus){
		
		}

		}catch(Exception ex){
			
			ex.printStackTrace();	
		}
	}	
}
