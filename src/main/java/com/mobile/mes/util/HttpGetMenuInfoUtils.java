/*
 * Fetches a menu document over HTTP and walks its JSON tree, which nests menus three levels deep.
 * The top object has "success" and a "body" array, and each entry carries "menuName",
 * "childrenSize" and a "childrenList" holding the next level. The raw string from
 * getContentFromURL is passed unchanged to each parser, and each one reparses it from the root.
 * Callers narrow the tree by passing names taken from the previous level's "name" values. Every
 * parser swallows JSONException and returns whatever it had gathered, so a malformed entry yields
 * a shortened list rather than an error.
 */
package com.mobile.mes.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMenuInfoUtils {
	private JSONObject json;
	private JSONArray jsonArray;
	//从URL获取字符串返回
	public static String getContentFromURL(String URL) throws ClientProtocolException {
		// Stays empty when the request fails, so callers get "" rather than an exception for
		// network errors.
		String content="";
		DefaultHttpClient httpClient = null;
		try {  
			BasicHttpParams httpParameters = new BasicHttpParams();  
			int timeoutConnection = 10000;  
			// Only the connection phase is limited, to 10000 ms; no timeout is set here for
			// reading the response.
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection); 
			httpClient = new DefaultHttpClient(httpParameters);
			// Sent as a POST with an empty body.
			HttpPost httpPost = new HttpPost(URL); 
			HttpResponse httpResponse=httpClient.execute(httpPost);
			content = EntityUtils.toString(httpResponse.getEntity());
			Log.e("----------菜单数据-----------", content);
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {
			if (httpClient != null) {
				// Runs on success and failure alike, releasing the connections of the client that
				// is built fresh for each call.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return content;
	}

	public static boolean getstate(String con){
		boolean state = false;
		try {
			JSONObject json = new JSONObject(con);
			// A missing key, a non-boolean value or unparsable text all leave the result false.
			state = json.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}
	public static String getbody(String con){
		String body="";
		try {
			JSONObject json = new JSONObject(con);
			body = json.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}
	public static List<Map<String, Object>> getfirstmenu(String con){
		List<Map<String, Object>> firstmenu = new ArrayList<Map<String,Object>>();
		JSONObject json;
		JSONArray jsonArray;
		try {
			json = new JSONObject(con);
			jsonArray = json.getJSONArray("body");
			for(int i = 0 ; i < jsonArray.length(); i++){
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String firstmenuname = jsonObject.getString("menuName");
				int num = jsonObject.getInt("childrenSize");
				// Groups without children are dropped: for body
				// [{menuName:"A",childrenSize:2},{menuName:"B",childrenSize:0}] the result is
				// [{name:"A"}]. The decision uses the declared childrenSize, not the real length
				// of childrenList.
				if (num > 0) {
					map.put("name",firstmenuname);
					firstmenu.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return firstmenu;
	}
	
	//根据firstmenuname 获得具体二级菜单
	public static List<Map<String, Object>> getsecondmenu(String con,String firstmenuname){
		
		List<Map<String, Object>> secondmenu = new ArrayList<Map<String,Object>>();
		JSONObject json;
		JSONArray jsonArray;
		try {
			 json = new JSONObject(con);
			 jsonArray = json.getJSONArray("body");
			 for(int i = 0 ; i < jsonArray.length(); i++){
				 JSONObject jsonObject = jsonArray.getJSONObject(i);
				 String name = jsonObject.getString("menuName");
				 int num = jsonObject.getInt("childrenSize");
				 // Every top-level entry with a matching name is scanned, so entries that share a
				 // name merge their children into one list.
				 if (name.equals(firstmenuname)&&num>0) {
					JSONArray first = jsonObject.getJSONArray("childrenList");
					for(int j = 0; j < first.length(); j++){
						Map<String, Object> maps = new HashMap<String, Object>();
						JSONObject firstobject = first.getJSONObject(j);
						String secondmenuname = firstobject.getString("menuName");
						int number = firstobject.getInt("childrenSize");
						if (number > 0 ) {
							maps.put("name", secondmenuname);
							secondmenu.add(maps);
						}
					}
				}
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return secondmenu;
	
	}
	//根据firstmenuname和secondmenuname 获得具体三级菜单
	public static List<Map<String, Object>> getthirdmenu(String con,String firstmenuname,String secondmenuname){
		List<Map<String, Object>> thirdmenu = new ArrayList<Map<String,Object>>();
		JSONObject json;
		JSONArray jsonArray;
		try {
			json = new JSONObject(con);
			jsonArray = json.getJSONArray("body");
			for(int i = 0 ; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.getString("menuName");
				int num = jsonObject.getInt("childrenSize");
				if (num>0&&name.equals(firstmenuname)) {
					JSONArray array = jsonObject.getJSONArray("childrenList");
					for(int j = 0; j < array.length(); j++){
						JSONObject object = array.getJSONObject(j);
						String objectname = object.getString("menuName");
						// Unlike getsecondmenu, the second level is matched by name alone without
						// checking childrenSize, so a matched entry lacking childrenList throws
						// and ends the scan.
						if (objectname.equals(secondmenuname)) {
							JSONArray secondarry = object.getJSONArray("childrenList");
							for(int k = 0; k < secondarry.length(); k++){
								Map<String, Object> maps = new HashMap<String, Object>();
								JSONObject secondobject = secondarry.getJSONObject(k);
								// All four keys must be present; a missing one throws and leaves
								// out this item and every later one.
								String t_name = secondobject.getString("menuName");
								String t_icon = secondobject.getString("menuIcon");
								String t_url = secondobject.getString("menuUrl");
								String t_desc = secondobject.getString("menuDesc");
								maps.put("name", t_name);
								maps.put("icon", t_icon);
								maps.put("url", t_url);
								maps.put("desc", t_desc);
								thirdmenu.add(maps);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return thirdmenu;
	}
	
}
