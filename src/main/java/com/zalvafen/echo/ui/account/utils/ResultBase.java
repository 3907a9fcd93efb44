/*
 * Error flag and server text shared by the parsed result types.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 网络接口返回值的基类
 *
 */
public class ResultBase {

	public boolean isError ;//是否错误，true表示错误，false表示正常
	public String errorContent;//服务器返回的错误内容
}
