// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not served by any registry):
// the update info handed to UmengUpdateListener.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
