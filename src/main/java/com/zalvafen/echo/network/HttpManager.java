/*
 * Sends blocking HTTP requests with the Apache client and returns the response body as a String,
 * or null when the url is empty or the request fails. Each call builds its own DefaultHttpClient
 * with an 8000 ms connect and 16000 ms read timeout and shuts its connection manager down in
 * finally, so no connection state carries over between calls. get returns the body for any status
 * code, while postJson and postEntity return it only for 200 or 500. Exceptions are printed and
 * swallowed, so callers see only a null result.
 */
package com.zalvafen.echo.network;

import android.text.TextUtils;

import com.zalvafen.echo.util.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络基础类：封装 get 请求与 post 请求
 */
public class HttpManager implements HttpTransport {
	private static final String TAG = HttpManager.class.getName();

	/**
	 * Private, so the only instance is the one InstanceHolder builds.
	 */
	private HttpManager() {
	}

	/**
	 * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
	 * instance is created lazily and exactly once without explicit locking.
	 */
	private static class InstanceHolder {

		private static HttpManager instance = new HttpManager();

	}

	public static HttpManager getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public String get(String url) {
		// Stays null when the url is null or empty, or when an IOException or
		// IllegalArgumentException escapes the request.
		String result = null;
		if (!TextUtils.isEmpty(url)) {
			DefaultHttpClient client = null;
			try {
				HttpGet request = new HttpGet(url);
				BasicHttpParams params = new BasicHttpParams();
				// 8 * 1000 = 8000 ms to connect and 16 * 1000 = 16000 ms of socket inactivity,
				// applied by handing params to the client constructor below.
				HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
				HttpConnectionParams.setSoTimeout(params, 16 * 1000);
				client = new DefaultHttpClient(params);
				HttpResponse httpResponse = client.execute(request);

				Logger2.log(TAG, "state code = "
						+ httpResponse.getStatusLine().getStatusCode());
				// Both branches decode the body as UTF-8 and differ only in the log label, so a
				// 404 or 500 body is returned just like a 200 one.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Logger2.log(TAG, "json ok == " + result);
				} else {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Logger2.log(TAG, "json failure == " + result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException ex) {
				// HttpGet rejects a malformed url string with IllegalArgumentException, which is
				// why it is caught alongside IOException.
				ex.printStackTrace();
			} finally {
				// client is still null if the HttpGet constructor threw, so it is checked before
				// shutdown.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}

		return result;
	}

	/**
	 * Posts the given JSON text to the url.
	 * 
	 * @param url
	 * @param json
	 * @return the response body for status 200 or 500, else null
	 */
	public String postJson(String url, String json) {
		String result = null;
		// An empty json string is still sent; only a null json or an empty url skips the request
		// and returns null.
		if (!TextUtils.isEmpty(url) && json != null) {
			HttpPost httpPost = new HttpPost(url);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
			HttpConnectionParams.setSoTimeout(params, 16 * 1000);
			httpPost.setHeader(new BasicHeader("Content-type", "application/json"));

			Logger2.log(TAG, "url====" + url);
			HttpClient httpClient = new DefaultHttpClient(params);
			try {
				httpPost.setEntity(new ByteArrayEntity(json.getBytes()));
				HttpResponse response = httpClient.execute(httpPost);
				Logger2.log(TAG, "post state code = "
						+ response.getStatusLine().getStatusCode());
				// Any status other than 200 or 500, such as 404, leaves result null even though a
				// body may have arrived.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs even after a swallowed exception; httpClient is never null here because it
				// is built before the try.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Same flow and status handling as postJson, but the caller supplies a prebuilt multipart body
	 * and no Content-type header is set, so the entity's own content type with its boundary is
	 * what gets sent.
	 */
	public String postEntity(String url, org.apache.http.entity.mime.MultipartEntity entity) {
		String result = null;
		if (!TextUtils.isEmpty(url) && entity != null) {
			HttpPost httpPost = new HttpPost(url);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
			HttpConnectionParams.setSoTimeout(params, 16 * 1000);

			// The charset parameter goes on the request's params, while the timeouts live on the
			// client's params.
			httpPost.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			Logger2.log(TAG, "url====" + url);
			HttpClient httpClient = new DefaultHttpClient(params);
			try {
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				Logger2.log(TAG, "post state code = "
						+ response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

}
