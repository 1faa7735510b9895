/*
 * Handler that casts each Message's obj to MenuResultModelNew and parses its status as an integer,
 * printing rather than rethrowing any cast, null or number-format failure.
 */
package com.mobile.mes.util;

import android.os.Handler;
import android.os.Message;

import com.mobile.mes.model.MenuResultModelNew;

public class HttpHandlerUtilTwo extends Handler {		


	@Override
	public void handleMessage(Message msg) {		
    	try{
    		MenuResultModelNew _resultMessage = (MenuResultModelNew)msg.obj;
			
			int resultStaus = Integer.parseInt(_resultMessage.getStatusValue());
			switch(resultStaus){
		
		}

			
		}catch(Exception ex){
			
			ex.printStackTrace();			
		}	
	}
}
