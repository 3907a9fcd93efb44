/*
 * Detects MIUI by reading the ro.miui.ui.version.name system property through a getprop child
 * process and caches the answer for the life of the process. isMiui calls getSystemProperty at
 * most once and stores 1 or 0 in miuiCache.
 */
package com.zalvafen.echo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MiuiUtils {

    private static final String TAG = MiuiUtils.class.getName();

    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";

    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";

    /**
     * null means not checked yet; 1 and 0 record the two answers.
     */
    private static Integer miuiCache = null;

    /**
     * check MIUI depending on the build props
     *
     * @return true if MIUI else false
     */
    public static boolean isMiui() {
        if (miuiCache == null) {
            String versionName = getSystemProperty(MIUI_VERSION_NAME_PROP);
            // A missing or empty value counts as not MIUI, as does a failed read, and that answer
            // is cached too.
            if (versionName == null || "".equals(versionName)) {
                miuiCache = 0;
            } else {
                miuiCache = 1;
            }
        }
        return miuiCache == 1;
    }

    /**
     * load system property
     *
     * @param name
     * @return null when cannot load property
     */
    public static String getSystemProperty(String name) {
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + name);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is returned, null when getprop prints nothing. The reader
            // may be closed twice, which BufferedReader allows.
            String line = br.readLine();
            br.close();
            return line;
        } catch (IOException e) {
            Logger2.warn(TAG, "Unable to read sysprop " + name + e);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger2.warn(TAG, "Exception while closing InputStream" + e);
                }
            }
        }
    }

}
