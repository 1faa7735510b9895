/*
 * Response model that adds a message, a text field named speedyKanBanInfo and a success flag to
 * the shared status fields of ResultModelNew.
 */
package com.mobile.mes.model;

public class KanBanResultModel extends ResultModelNew {

	private String message;
	private String speedyKanBanInfo;
	/**
	 * Primitive boolean, so it reads false until it is set.
	 */
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSpeedyKanBanInfo() {
		return speedyKanBanInfo;
	}

	public void setSpeedyKanBanInfo(String speedyKanBanInfo) {
		this.speedyKanBanInfo = speedyKanBanInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
