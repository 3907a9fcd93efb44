/*
 * Collects URL pieces, query and form parameters and files, then build() assembles them into one
 * HttpRequest that RequestSender sends. The two Basic methods read the client id and secret from
 * the cfg preferences, encrypt a serialized body with the given key and attach it with a hex
 * Hashing.sha1 signature. Setters can be called in any order, but all must come before build().
 * build() reads the collected maps and returns the same HttpRequest instance each time it is
 * called.
 */
package com.zalvafen.echo.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.ServerConfig;
import com.zalvafen.echo.network.Hashing;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.codec.binary.Hex;

public class RequestBuilder {
	private HttpRequest request;

	private String baseUrl;
	/**
	 * Created lazily on first add; a repeated key overwrites the earlier value.
	 */
	private Map<String, String> queryParameters;
	private Map<String, String> formParameters;
	/**
	 * Each key maps to all files sent under that field name; a second addFormFile with the same
	 * key replaces the whole list.
	 */
	private Map<String, List<File>> formFiles;

	/**
	 * Appended to baseUrl with no separator, so baseUrl must end with whatever joins the two.
	 */
	private String module;
	private String moduleItem;

	public RequestBuilder(Context context) {
		request = new HttpRequest();
		this.baseUrl = ServerConfig.getInstance(context).getBaseUrl();
	}
	public RequestBuilder(String baseUrl) {
		request = new HttpRequest();
		this.baseUrl = baseUrl;
	}

	/**
	 * 设置请求module
	 */
	public RequestBuilder setModule(String module) {
		this.module = module;
		return this;
	}

	/**
	 * 设置请求 module_item
	 */
	public RequestBuilder setModuleItem(String moduleItem) {
		this.moduleItem = moduleItem;
		return this;
	}

	public RequestBuilder setRequestBody(Object obj) {
		request.requestBody = obj;
		return this;
	}

	public RequestBuilder setIsFirstRequest(boolean isFirst) {
		request.firstRequest = isFirst;
		return this;
	}

	public RequestBuilder addQueryParameter(String key, String value) {
		initQueryParameter();
		queryParameters.put(key, value);
		return this;
	}

	public RequestBuilder addFormParameter(String key, String value) {
		initFormParameter();
		formParameters.put(key, value);
		return this;
	}
	
	
 
	/**
	 * Concatenates POST, cId, the encrypted data and secretKey, and signs that string as a hex
	 * Hashing.sha1 digest. It adds the signature with the fixed client fields as form parts. cId
	 * falls back to 1 when the preference is absent, and requestBody must be serializable by the
	 * Jackson converter.
	 */
	public <T> RequestBuilder addFormBasicParameter(T requestBody, String keyString) {
		SharedPreferences mPrefs = MyApplication.getInstance().getSharedPreferences("cfg", Context.MODE_PRIVATE);
		long cId = mPrefs.getLong("cId", 1L);
		String secretKey = mPrefs.getString("secretKey", "");
		Converter<Object> converter = new JacksonConverter<Object>();
		
		String data = CipherUtil.encryptData(converter.convertToString(requestBody), keyString);
		String signStr = "POST" + cId + data + secretKey;

        String sign = new String(Hex.encodeHex(Hashing.sha1(signStr.getBytes())));


		addFormParameter("useClientOs", "1");
		addFormParameter("clientVersion", DebugLog.getVersionName(MyApplication.getInstance()));
		addFormParameter("cId", String.valueOf(cId));
		addFormParameter("requestId", "");
		addFormParameter("sign", sign);
		addFormParameter("data", data);
		
		

		Logger2.debug("msg", "dataStr:" + data);
		return this;
	}

	public RequestBuilder addFormFile(String key, List<File> files) {
		initFormFiles();
		formFiles.put(key, files);
		return this;
	}

	private void initFormFiles() {
		if (formFiles == null) {
			formFiles = new HashMap<String, List<File>>();
		}
	}

	private void initFormParameter() {
		if (formParameters == null) {
			formParameters = new HashMap<String, String>();
		}
	}
	
	
 
	/**
	 * GET counterpart of addFormBasicParameter that puts the same fields in the query string
	 * instead. With a null requestBody no data parameter is added, and string concatenation puts
	 * the text null into the signed string in place of the data.
	 */
	public <T> RequestBuilder addBasicQueryParameter(T requestBody, String keyString) {
		SharedPreferences mPrefs = MyApplication.getInstance().getSharedPreferences("cfg", Context.MODE_PRIVATE);
		long cId = mPrefs.getLong("cId", 1L);
		String secretKey = mPrefs.getString("secretKey", "");
		Converter<Object> converter = new JacksonConverter<Object>();
		
		String data = null;
		if(requestBody!=null)
		 data= CipherUtil.encryptData(converter.convertToString(requestBody), keyString);
		String signStr = "GET" + cId + data + secretKey;

        String sign = new String(Hex.encodeHex(Hashing.sha1(signStr.getBytes())));


		addQueryParameter("useClientOs", "1");
		addQueryParameter("clientVersion", DebugLog.getVersionName(MyApplication.getInstance()));
		addQueryParameter("cId", String.valueOf(cId));
		addQueryParameter("requestId", "");
		
		if(data!=null){
		addQueryParameter("data", data);
		Logger2.debug("msg", "dataStr:" + data);}
		
		

		return addQueryParameter("sign", sign);
	}

	private void initQueryParameter() {
		if (queryParameters == null) {
			queryParameters = new HashMap<String,String>();
		}
	}

	public RequestBuilder setResponseType(Type type) {
		request.responseType = type;
		return this;
	}

	public HttpRequest build() {
		// Example: base B, module m, moduleItem i and one query pair k=v give Bm/i?k=v; moduleItem
		// alone gives B/i.
		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		if (!TextUtils.isEmpty(module)) {
			urlBuilder.append(module);
		}

		if (!TextUtils.isEmpty(moduleItem)) {
			urlBuilder.append("/");
			urlBuilder.append(moduleItem);
		}

		if (queryParameters != null && queryParameters.size() > 0) {
			urlBuilder.append("?");

			boolean isFirst = true;
			// HashMap order is unspecified, so the order of query pairs in the URL can differ
			// between runs.
			for (String key : queryParameters.keySet()) {
				if (!isFirst) {
					urlBuilder.append("&");
				}
				urlBuilder.append(key);
				urlBuilder.append("=");
				// Values are percent-encoded but keys are not; if encoding throws, the value is
				// left out and the URL keeps key= with nothing after it.
				try {
					urlBuilder.append(URIUtil.encodeWithinQuery(queryParameters.get(key)));
				} catch (URIException e) {
					e.printStackTrace();
				}
				isFirst = false;
			}
		}

		// A fresh entity is created on every build, even when there are no form parts, so
		// sendFormRequest always has one to attach the listener to.
		request.entity = new ProgressMultipartEntity();
		if(formParameters != null && formParameters.size() > 0) {
			for(String key : formParameters.keySet()) {
				try {
					request.entity.addPart(key, new StringBody(formParameters.get(key), Charset.forName("utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(formFiles != null && formFiles.size() > 0) {
			for(String key : formFiles.keySet()) {
				List<File> files = formFiles.get(key);
				if(files != null && files.size() > 0) {
					for(File file : files) {
						request.entity.addPart(key, new FileBody(file));
					}
				}
			}
		}
		 
		request.url = urlBuilder.toString();
		return request;
	}

	public static class HttpRequest {
		String url;
		Object requestBody;
		Type responseType;
		ProgressMultipartEntity entity;
		boolean firstRequest;
	}

}
