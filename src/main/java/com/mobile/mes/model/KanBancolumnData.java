/*
 * Describes one cell of a board row: its text, its colour, a font weight code, and the number of
 * the row item it belongs to. All of these are read and written through plain accessors.
 */
package com.mobile.mes.model;

public class KanBancolumnData {

	private String fontWeight;// L/M/S
	private String color;
	private String text;
	private int rowItemNo;

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getRowItemNo() {
		return rowItemNo;
	}

	public void setRowItemNo(int rowItemNo) {
		this.rowItemNo = rowItemNo;
	}

}
