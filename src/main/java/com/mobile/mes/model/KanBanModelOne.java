/*
 * Holds one board's header values (name, date, row count and link) together with its list of
 * KanBanModelTwo detail entries. The accessors do no validation, so kanbandetail stays null until
 * it is set.
 */
package com.mobile.mes.model;

import java.util.List;

public class KanBanModelOne {

	private String name;
	private String date;
	private int rowCount;
	private String url;
	private List<KanBanModelTwo> kanbandetail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<KanBanModelTwo> getKanbandetail() {
		return kanbandetail;
	}

	public void setKanbandetail(List<KanBanModelTwo> kanbandetail) {
		this.kanbandetail = kanbandetail;
	}

}
