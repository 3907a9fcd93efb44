/*
 * Request envelope whose constructor fills in the client fields, encrypted data and signature from
 * the cfg preferences, in the same way as RequestBuilder.addFormBasicParameter. The setters change
 * fields afterwards without recomputing sign. Changing data or cId after construction therefore
 * leaves a signature over the old values.
 */
package com.zalvafen.echo.http.vo;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.http.Converter;
import com.zalvafen.echo.http.JacksonConverter;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.network.Hashing;

import org.apache.commons.codec.binary.Hex;

public class Request<T> {
	private int useClientOs=1;
	private String clientVersion;
	private long cId;
	private String requestId;
	private String data;
	private String sign;
	/**
	 * Serializes data with Jackson, encrypts it with keyString, then hashes POST + cId + encrypted
	 * data + secretKey with Hashing.sha1 and hex-encodes the result. cId falls back to 1 when
	 * unset; requestId is not assigned here and stays null.
	 */
	public Request(T data,String keyString) {
		SharedPreferences mPrefs = MyApplication.getInstance().getSharedPreferences("cfg", Context.MODE_PRIVATE);
		long mcId = mPrefs.getLong("cId", 1L);
		String secretKey = mPrefs.getString("secretKey", "");
		Converter<Object> converter = new JacksonConverter<Object>();
		String dataStr = CipherUtil.encryptData(converter.convertToString(data), keyString);
		String signStr = "POST" + mcId + dataStr + secretKey;
		String sign = new String(Hex.encodeHex(Hashing.sha1(signStr.getBytes())));
		this.data = dataStr;
		this.sign = sign;
		this.cId = mcId;
		this.clientVersion =DebugLog.getVersionName(MyApplication.getInstance());
		
	}
	public int getUseClientOs() {
		return useClientOs;
	}
	public void setUseClientOs(int useClientOs) {
		this.useClientOs = useClientOs;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public long getcId() {
		return cId;
	}
	public void setcId(long cId) {
		this.cId = cId;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
