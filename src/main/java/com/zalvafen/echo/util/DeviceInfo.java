package com.zalvafen.echo.util;

import android.os.Build;

public class DeviceInfo {
	public static final int sdkVersion = Build.VERSION.SDK_INT;
}
