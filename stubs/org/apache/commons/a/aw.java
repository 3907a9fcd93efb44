// Thin hand-on for the obfuscated name org.apache.commons.a.aw used by the app's code:
// commons-httpclient 3.1's org.apache.commons.httpclient.URIException (served library).
package org.apache.commons.a;

import org.apache.commons.httpclient.URIException;

public class aw extends URIException {
	public aw(URIException cause) {
		super(cause.getReasonCode(), cause.getMessage());
	}
}
