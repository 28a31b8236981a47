/*
 * Splits a raw pay result on ';' and keeps the text inside the braces of the resultStatus and
 * result entries. Memo and any other parts are ignored.
 */
package com.jallalin.action.alipay;

import android.text.TextUtils;

/**
 * 解析 PayTask.pay 返回的结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text from just after "key={" up to the last '}'. For example,
		// "resultStatus={42}" gives "42".
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
