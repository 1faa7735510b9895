package com.mobile.mes.util;

/**
 * 定义业务错误类型
 */
public class PlatformException extends Exception {
	/**
	 * 
	 * @param Message 错误描述
	 */
	public PlatformException(String Message) {
		// The message is shown to users as the validation error text.
		super(Message);
 
	}

}
