/*
 * Base response model for the result classes, holding a status value, a state description, a list
 * of ResponseDetailModel details, a log ID and a token ID, each with a plain getter and setter.
 */
package com.mobile.mes.model;

import java.util.List;

public class ResultModelNew {

	private String StateDescription;
	/**
	 * Kept as text; PollingService parses it with Integer.parseInt, so it must hold digits there.
	 */
	private String statusValue;
	private List<ResponseDetailModel> detail;

	public String getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}

	private String LogID;
	private String token_Id;

	public String getLogID() {
		return LogID;
	}

	public String getStateDescription() {
		return StateDescription;
	}

	public void setStateDescription(String stateDescription) {
		StateDescription = stateDescription;
	}

	public List<ResponseDetailModel> getDetail() {
		return detail;
	}

	public void setDetail(List<ResponseDetailModel> detail) {
		this.detail = detail;
	}

	public void setLogID(String logID) {
		LogID = logID;
	}

	public String getToken_Id() {
		return token_Id;
	}

	public void setToken_Id(String token_Id) {
		this.token_Id = token_Id;
	}

}
