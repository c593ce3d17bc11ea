// Stand-in for the Alipay SDK: reads the result map a payment returns.
package com.alipay.sdk;

import java.util.Map;

public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
