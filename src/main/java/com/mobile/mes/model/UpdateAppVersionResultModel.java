/*
 * Version check response that extends ResultModelNew with a list of AppVersion entries, each
 * giving a download link, a version number and a description.
 */
package com.mobile.mes.model;

import java.util.List;

public class UpdateAppVersionResultModel extends ResultModelNew {

	private List<AppVersion> datalist;

	public List<AppVersion> getDatalist() {
		return datalist;
	}

	public static class AppVersion {
		private String url;// 安装包下载地址
		private String versionNum;
		private String versionDesc;// 新特性说明(html)

		public String getUrl() {
			return url;
		}

		public String getVersionNum() {
			return versionNum;
		}

		public String getVersionDesc() {
			return versionDesc;
		}
	}

}
