/*
 * Login response that extends ResultModelNew with a login time, a user name and a user type. It
 * exposes only getters.
 */
package com.mobile.mes.model;

public class LoginResultModel extends ResultModelNew {

	private String LoginTime;
	private String UserName;
	private String UserType;// 10000 可修改密码, 20000 域账号

	public String getLoginTime() {
		return LoginTime;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserType() {
		return UserType;
	}

}
