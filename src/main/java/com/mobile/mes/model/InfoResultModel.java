/*
 * Response model that adds a list of InfoData entries and an integer record count to the shared
 * status fields of ResultModelNew.
 */
package com.mobile.mes.model;

import java.util.ArrayList;

public class InfoResultModel extends ResultModelNew {
	private ArrayList<InfoData> body;
	private int records;

	public ArrayList<InfoData> getBody() {
		return body;
	}

	public void setBody(ArrayList<InfoData> body) {
		this.body = body;
	}

	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

}
