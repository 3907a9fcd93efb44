/*
 * Multipart entity that reports upload progress by wrapping the output stream in a byte counter
 * during writeTo. The listener field is read on each byte, so setListener must be called before
 * the write begins.
 */
package com.zalvafen.echo.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity{
	private onProgressListener listener;
	public ProgressMultipartEntity(onProgressListener listener) {
		this.listener = listener;
	}
	
	public ProgressMultipartEntity() {
	}
	

	public void setListener(onProgressListener listener) {
		this.listener = listener;
	}


	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream));
	}
	
	class ProgressOutputStream extends OutputStream {
		private OutputStream outstream;
		private long transferred;
		public ProgressOutputStream(OutputStream outstream) {
			this.outstream = outstream;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			outstream.write(oneByte);
			transferred++;
			if(listener != null) {
				// Fires at 10000, 20000 and so on; a 25000-byte body reports twice and never
				// reports the final 25000.
				if(transferred%10000 == 0) {
					listener.onProgress(transferred);
				}
			}
		}
		
		@Override
		public void close() throws IOException {
			super.close();
			outstream.close();
		}
		
	}
}
