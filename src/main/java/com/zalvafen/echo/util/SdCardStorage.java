/*
 * Takes a snapshot at construction of whether external storage is mounted, its root path and the
 * app's internal files path. It then creates, reads or deletes files named relative to that root.
 * The mount state is never refreshed afterwards.
 */
package com.zalvafen.echo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SdCardStorage {
	/**
	 * Relative path under the storage root; ServerConfig reads it as a file.
	 */
	public static final String APP_DIR = "simida" + File.separator + "protal";
	private boolean sdCardMounted = false;
	private Context context = null;
	private String filesDirPath = null;

	private String sdCardRoot = null;

	public SdCardStorage(Context context) {
		this.context = context;
		sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		sdCardRoot = Environment.getExternalStorageDirectory().getPath();
		filesDirPath = this.context.getFilesDir().getPath();
	}

	public File createSdCardFile(String fileName) throws IOException {
		// java.io.File collapses the doubled slash, so fileName resolves directly under the root;
		// createNewFile throws IOException if the parent directories do not exist.
		File file = new File(sdCardRoot + "//" + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public boolean deleteSdCardFile(String fileName) {
		File file = new File(sdCardRoot + "//" + fileName);
		if (null != file && file.exists() && !file.isDirectory()) {
			return file.delete();
		}
		return false;
	}

	public String readSdCardFile(String fileName) {
		StringBuffer stringBuffer = new StringBuffer();
		File file = new File(sdCardRoot + "//" + fileName);
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(file);
			int c;
			// Reads one byte at a time and casts each to char, so only single-byte text comes back
			// intact; a missing or unreadable file is printed and gives an empty result.
			while ((c = fileInputStream.read()) != -1) {
				stringBuffer.append((char) c);
			}
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}

	public String getFilesDirPath() {
		return filesDirPath;
	}

	public String getSdCardPath() {
		return sdCardRoot;
	}

	public boolean isSdCardMounted() {
		return sdCardMounted;
	}
}
