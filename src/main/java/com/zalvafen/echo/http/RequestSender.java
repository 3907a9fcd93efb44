/*
 * Sends a built HttpRequest through the shared HttpManager and turns the response text into T with
 * the Jackson converter, using request.responseType. Each send method returns null when no
 * response text comes back. Responses to first requests are handled with ApiRequest.keyFirst; the
 * others pass through CipherUtil.encryptJsonData with a null key before parsing.
 */
package com.zalvafen.echo.http;

import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.HttpManager;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class RequestSender<T> {
	private static final String TAG = RequestSender.class.getName();
	
	private HttpManager client;
	private Converter<T> converter;
	public RequestSender() {
		client = HttpManager.getInstance();
		converter = new JacksonConverter<T>();
	}
	
	/**
	 * For first requests the response goes through ApiRequest.decryptWithBase64Key with keyFirst
	 * and DESede; a null result there also yields null.
	 */
	public T sendGetRequest(RequestBuilder.HttpRequest request) {
		Logger2.debug(TAG, "=====>" + request.url);
		String respStr = client.get(request.url);
		T entity;
		if(respStr == null) {
			Logger2.debug(TAG, "<=====" + respStr);
			entity = null;
		} else {
			if(request.firstRequest) {
				respStr = ApiRequest.decryptWithBase64Key(ApiRequest.keyFirst, respStr, "DESede");
			}
			Logger2.debug(TAG, "<=====" + respStr);
			
			if(respStr == null) {
				entity = null;
			} else {
				if(!request.firstRequest) {
					respStr = CipherUtil.encryptJsonData(respStr, null);
				}
				entity = converter.convertToObject(respStr, request.responseType);
			}
	  
		}
		return entity;
	}

	public T sendPostRequest(RequestBuilder.HttpRequest request) {
		// The serialized body is percent-encoded as a query component before posting; if encoding
		// throws, nothing is sent and null is returned.
		String body = converter.convertToString(request.requestBody);
		Logger2.debug(TAG, "=====>" + body);
		String respStr = null ;
		try {
			respStr = client.postJson(request.url, URIUtil.encodeWithinQuery(body));
		} catch (URIException e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "<=====" + respStr);
		T entity = null;
		if(respStr != null) {
			if(request.firstRequest) {
				respStr = CipherUtil.encryptJsonData(respStr, ApiRequest.keyFirst);
			} else {
				respStr = CipherUtil.encryptJsonData(respStr, null);
			}
			entity = converter.convertToObject(respStr, request.responseType);
		}
		return entity;
	}
	
	/**
	 * Needs an entity from build(); the listener is attached before postEntity so progress calls
	 * happen during the upload.
	 */
	public T sendFormRequest(RequestBuilder.HttpRequest request, onProgressListener listener) {
		request.entity.setListener(listener);
		Logger2.debug(TAG, "=====>" + request.url);
		String respStr = client.postEntity(request.url, request.entity);
		Logger2.debug(TAG, "<=====" + respStr);
		T entity = null;
		if(respStr != null) {
			if(request.firstRequest) {
				respStr = CipherUtil.encryptJsonData(respStr, ApiRequest.keyFirst);
			} else {
				respStr = CipherUtil.encryptJsonData(respStr, null);
			}
			entity = converter.convertToObject(respStr, request.responseType);
		}
		return entity;
	}
}
