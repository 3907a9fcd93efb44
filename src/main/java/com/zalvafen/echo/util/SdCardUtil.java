/*
 * Reports whether the external storage state is exactly "mounted", meaning readable and writable.
 */
package com.zalvafen.echo.util;

import android.os.Environment;

public class SdCardUtil {
    public static boolean isMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }
}
