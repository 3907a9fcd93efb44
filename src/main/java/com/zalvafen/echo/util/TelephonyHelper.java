/*
 * Returns the hidden ITelephony object behind a TelephonyManager by reflectively calling its
 * non-public getITelephony method, and any reflection failure propagates as the declared
 * Exception.
 */
package com.zalvafen.echo.util;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class TelephonyHelper {

	public static ITelephony getTelephonyService(TelephonyManager tm) throws Exception {
		
        Method method = null;  
        method = tm.getClass().getDeclaredMethod("getITelephony");  
        method.setAccessible(true);  
        return (ITelephony) method.invoke(tm);  
		
	}
}
