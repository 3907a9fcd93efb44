// Thin hand-on for the obfuscated name org.apache.commons.a.f.m used by the app's code:
// commons-httpclient 3.1's org.apache.commons.httpclient.util.URIUtil (served library).
// f(String) is its encodeWithinQuery: the app encodes query values and Base64 data with it,
// so '+', '/', '=', '&' must all be escaped.
package org.apache.commons.a.f;

import org.apache.commons.a.aw;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class m {
	public static String f(String unescaped) throws aw {
		try {
			return URIUtil.encodeWithinQuery(unescaped);
		} catch (URIException e) {
			throw new aw(e);
		}
	}
}
