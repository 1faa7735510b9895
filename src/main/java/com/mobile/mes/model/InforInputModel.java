/*
 * Paging request body holding the page size and page number, set only through the constructor.
 */
package com.mobile.mes.model;

public class InforInputModel {
	private int limit;// 每页条数
	private int page;// 页码，从1开始

	public InforInputModel(int limit, int page) {
		this.limit = limit;
		this.page = page;
	}
}
