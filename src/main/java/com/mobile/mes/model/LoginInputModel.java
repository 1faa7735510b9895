/*
 * Login request holding an account and a password, set only through the constructor. Each field is
 * marked with ValidateField for a null-or-empty check, with the message to report listed in
 * ExceptionStrArray.
 */
package com.mobile.mes.model;

import com.mobile.mes.annotation.ValidateField;

public class LoginInputModel {
	@ValidateField(ValidateNullOrEmpty = true, ExceptionStrArray = { "请输入用户名" })
	private String account;
	@ValidateField(ValidateNullOrEmpty = true, ExceptionStrArray = { "请输入密码" })
	private String password;

	public LoginInputModel(String account, String password) {
		this.account = account;
		this.password = password;
	}
}
