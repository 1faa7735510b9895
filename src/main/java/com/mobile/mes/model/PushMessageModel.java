/*
 * Response of a push message query: a status value, a success flag and a list of Body messages,
 * each with a title, message text and a page path. It exposes only getters.
 */
package com.mobile.mes.model;

import java.util.List;

public class PushMessageModel {

	private String statusValue;
	private boolean success;
	private List<Body> detail;

	public String getStatusValue() {
		return statusValue;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<Body> getDetail() {
		return detail;
	}

	public static class Body {
		private String title;
		private String message;
		private String url;// 报警页面地址(不含服务器地址和token)

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getUrl() {
			return url;
		}
	}

}
