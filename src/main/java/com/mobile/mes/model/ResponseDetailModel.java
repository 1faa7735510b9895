/*
 * Wraps the single value string of a response detail, read-only.
 */
package com.mobile.mes.model;

public class ResponseDetailModel {

	private String value;

	public String getValue() {
		return value;
	}

}
