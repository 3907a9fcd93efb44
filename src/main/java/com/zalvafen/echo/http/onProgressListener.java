/*
 * Callback receiving the total bytes written so far during an upload.
 */
package com.zalvafen.echo.http;

public interface onProgressListener {
	void onProgress(long transferred);
}
