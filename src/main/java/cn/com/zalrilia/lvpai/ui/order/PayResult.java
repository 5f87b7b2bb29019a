/*
 * Parses the raw payment result string into resultStatus and result by splitting on ";" and
 * matching each part's prefix, ignoring other parts such as memo; a null string leaves both values
 * null.
 */
package cn.com.zalrilia.lvpai.ui.order;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus={");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result={");
			}
		}
	}

	private String getValue(String content, String prefix) {
		// Takes the text between the prefix and the last "}"; for "result={abc}" that is "abc",
		// and a part with no closing brace past the prefix gives "".
		int end = content.lastIndexOf("}");
		return end >= prefix.length() ? content.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
