package com.zalvafen.echo.http.vo;

/**
 * 服务器返回：出错时有 error，成功时有 data
 */
public class Response<T> {
	private Object error;
	private T data;

	public Object getError() {
		return error;
	}

	public T getData() {
		return data;
	}
}
