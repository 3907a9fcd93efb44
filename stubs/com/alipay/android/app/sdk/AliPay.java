// Stand-in for the Alipay SDK's com.alipay.android.app.sdk.AliPay (not served by any registry).
// Billing stand-in: no payment can be made, so pay answers unpaid (resultStatus 4000, payment failed)
// in the SDK's result form resultStatus={..};memo={..};result={..}. Only a test's own call to
// answerPaidForTest(true) makes it answer paid (9000); nothing in the app or its start calls it.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean paidForTest;

	/** For tests only: makes later pay calls answer paid (true) or unpaid (false). */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
