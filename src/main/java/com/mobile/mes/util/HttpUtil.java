/*
 * Helpers for talking to the server over HTTP: a network check passed straight to HelpUtil, a
 * form-encoded POST through Apache HttpClient, and a URL-only request that turns an empty reply
 * into an IOException.
 */
package com.mobile.mes.util;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * 判断是否有网络链接
	 */
	public static boolean isNetworkConnected(Context context) {
		return HelpUtil.isNetworkConnected(context);
	}

	/**
	 * 以表单(UTF-8)方式POST参数，返回响应内容；请求失败时抛出异常
	 */
	public static String postData(String url, List<NameValuePair> params) throws IOException {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 10000 ms limits how long opening the connection may take.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The body is decoded as UTF-8 and returned whatever the status code; transport errors
			// surface as IOException from execute.
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			// Each call builds its own client, so shutting its connection manager down in finally
			// frees the connection on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 不带参数POST(参数在url中)，返回响应内容；请求失败时抛出异常
	 */
	public static String postDataturl(String url) throws IOException {
		// getContentFromURL 请求失败时返回空字符串
		String content = HttpGetMenuInfoUtils.getContentFromURL(url);
		// An empty reply becomes an IOException, so callers can handle it the same way as a failed
		// postData.
		if (content.length() == 0) {
			throw new IOException("no reply from " + url);
		}
		return content;
	}
}
