// Stand-in for the Umeng update SDK's com.umeng.update.UmengDialogButtonListener (not served by any registry).
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
