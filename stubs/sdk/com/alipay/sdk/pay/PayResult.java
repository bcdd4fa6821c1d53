// Stand-in for PayResult from Alipay's demo code (not part of the SDK jar): parses the string that
// PayTask.pay returns, "resultStatus={9000};result={...};memo={...}".
package com.alipay.sdk.pay;

public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
		memo = valueOf(rawResult, "memo");
	}

	/** The text between "key={" and the "}" that ends the part (followed by ";" or the end). */
	private static String valueOf(String raw, String key) {
		String start = key + "={";
		int from = -1;
		for (int i = raw.indexOf(start); i >= 0; i = raw.indexOf(start, i + 1)) {
			if (i == 0 || raw.charAt(i - 1) == ';') {
				from = i + start.length();
				break;
			}
		}
		if (from < 0) {
			return null;
		}
		int end = raw.indexOf("};", from);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < from ? null : raw.substring(from, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
