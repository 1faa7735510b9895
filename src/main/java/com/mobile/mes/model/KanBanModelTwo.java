/*
 * Plain holder pairing a list of KanBancolumnData entries with a column number, read and written
 * only through getters and setters.
 */
package com.mobile.mes.model;

import java.util.List;

public class KanBanModelTwo {

	private List<KanBancolumnData> columndata;
	/**
	 * Boxed Integer, so it stays null until it is set.
	 */
	private Integer columnNo;

	public List<KanBancolumnData> getColumndata() {
		return columndata;
	}

	public void setColumndata(List<KanBancolumnData> columndata) {
		this.columndata = columndata;
	}

	public Integer getColumnNo() {
		return columnNo;
	}

	public void setColumnNo(Integer columnNo) {
		this.columnNo = columnNo;
	}

	

}
