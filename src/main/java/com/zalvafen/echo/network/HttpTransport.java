/*
 * Declares the single GET operation that HttpManager implements, returning the body as text.
 */
package com.zalvafen.echo.network;

public interface HttpTransport {
	public String get(String url);

}
