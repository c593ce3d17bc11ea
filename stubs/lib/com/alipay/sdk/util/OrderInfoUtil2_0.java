// Stand-in for the Alipay SDK: builds the order parameters that the app's server signs.
package com.alipay.sdk.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class OrderInfoUtil2_0 {

	public static Map<String, String> buildOrderParamMap(String appId, String orderId, String subject, String body, String price) {
		Map<String, String> params = new TreeMap<String, String>();
		JSONObject biz = new JSONObject();
		try {
			biz.put("out_trade_no", orderId).put("subject", subject).put("body", body).put("total_amount", price);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("app_id", appId);
		params.put("biz_content", biz.toString());
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	/** "key=value" pairs joined by "&" in key order, the values URL-encoded when asked. */
	public static String buildOrderParam(Map<String, String> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String v = e.getValue() == null ? "" : e.getValue();
			try {
				sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(v, "UTF-8") : v);
			} catch (Exception ex) {
				sb.append(e.getKey()).append('=').append(v);
			}
		}
		return sb.toString();
	}
}
