/*
 * Password change request holding the new password and its repeated entry, set only through the
 * constructor.
 */
package com.mobile.mes.model;

public class UserPassword {
	private String newPassword;
	private String again;

	public UserPassword(String newPassword, String again) {
		this.newPassword = newPassword;
		this.again = again;
	}
}
