/*
 * Converts board JSON into model objects. getKanBanName keeps the three-level shape: each board
 * has its name, date, row count, url and a list of columns, and each column has its cell entries.
 * getKanBanData drops the board level and returns every column of every board in one flat list.
 * Both methods parse columns and cells the same way and catch JSONException once around the outer
 * loop, so a malformed entry ends parsing and the items finished before it are returned.
 */
package com.mobile.mes.util;

import com.mobile.mes.model.KanBanModelOne;
import com.mobile.mes.model.KanBanModelTwo;
import com.mobile.mes.model.KanBancolumnData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKanBanInfoUtil 
{
	public static List<KanBanModelOne> getKanBanName(JSONArray data)
	{
		// Each board is appended only after its whole detail tree has parsed, so with two boards
		// where the second lacks "date" the result holds just the first.
		List<KanBanModelOne> kanbanName = new ArrayList<KanBanModelOne>();
		try {
			// A null array throws NullPointerException here, which the JSONException catch does
			// not cover.
			for(int i=0;i<data.length();i++){
				  KanBanModelOne kbone = new KanBanModelOne();
				  JSONObject jsonObject = data.getJSONObject(i);
				  String name = jsonObject.getString("name");
				  String date = jsonObject.getString("date");
				  int rowCount = jsonObject.getInt("rowCount");
				  String url = jsonObject.getString("url");
				  JSONArray jsonArray = jsonObject.getJSONArray("detail");
				  
				  List<KanBanModelTwo>  kanbandetail = new ArrayList<KanBanModelTwo>();
				  for(int j=0;j<jsonArray.length();j++)
				  {
				        KanBanModelTwo kbtwo = new KanBanModelTwo();
				  		JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				  		int columnNo = jsonObject2.getInt("columnNo");
				  		JSONArray jsonArray2 = jsonObject2.getJSONArray("columnData");
				  		List<KanBancolumnData> kbcolumndata =new ArrayList<KanBancolumnData>();
				  		for(int k=0;k<jsonArray2.length();k++)
				  		{
				  			KanBancolumnData kbcoldata = new KanBancolumnData();
				  			JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
				  			String fontWeight = jsonObject3.getString("fontWeight");
				  			String color = jsonObject3.getString("color");
				  			String text = jsonObject3.getString("text");
				  			// A missing or non-numeric value throws JSONException and stops the
				  			// whole parse, not just this cell.
				  			int rowItemNo = jsonObject3.getInt("rowItemNo");
				  			kbcoldata.setColor(color);
				  			kbcoldata.setFontWeight(fontWeight);
				  			kbcoldata.setRowItemNo(rowItemNo);
				  			kbcoldata.setText(text);
				  			kbcolumndata.add(kbcoldata);
				  		}
				  		kbtwo.setColumnNo(columnNo);
				  		kbtwo.setColumndata(kbcolumndata);
				  		kanbandetail.add(kbtwo);
				  }
				 
				  kbone.setName(name);
				  kbone.setDate(date);
				  kbone.setRowCount(rowCount);
				  kbone.setUrl(url);
				  kbone.setKanbandetail(kanbandetail);
				  kanbanName.add(kbone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kanbanName;
	}
	
	
	public static List<KanBanModelTwo> getKanBanData(JSONArray jsonarray)
	{
		List<KanBanModelTwo> kanbandata = new ArrayList<KanBanModelTwo>();
		try {
			// Each column is added as soon as it is parsed, so a failure in a board's third column
			// still keeps its first two; boards with 3 and 2 detail entries give 5 items.
			for(int i=0;i<jsonarray.length();i++)
			{
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				JSONArray jsonArray2 = jsonObject.getJSONArray("detail");
				for(int j=0;j<jsonArray2.length();j++)
				{
					  KanBanModelTwo kbtwo = new KanBanModelTwo();
					  JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
					  int columnNo = jsonObject2.getInt("columnNo");
					  kbtwo.setColumnNo(columnNo);
					  JSONArray jsonArray3 = jsonObject2.getJSONArray("columnData");
					  List<KanBancolumnData> kbdata = new ArrayList<KanBancolumnData>();
					  for(int l=0;l<jsonArray3.length();l++)
					  {
						  KanBancolumnData kbcolmndata = new KanBancolumnData();
						  JSONObject jsonObject3 = jsonArray3.getJSONObject(l);
						  String fontWeight = jsonObject3.getString("fontWeight");
						  String color = jsonObject3.getString("color");
						  String text = jsonObject3.getString("text");
						  int rowItemNo = jsonObject3.getInt("rowItemNo");
						  kbcolmndata.setFontWeight(fontWeight);
						  kbcolmndata.setColor(color);
						  kbcolmndata.setText(text);
						  kbcolmndata.setRowItemNo(rowItemNo);
						  kbdata.add(kbcolmndata);
					  }
					  kbtwo.setColumndata(kbdata);
					  kanbandata.add(kbtwo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kanbandata;
	}
	
}
