// Stands in for the payment gateway that UpmpService posts to: checks the request and its signature, and always declines.
package ticketserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** 支付网关替身：计费在这里总是回答未支付（respCode 01 请求或签名有误，否则 71 拒绝，从不 00） */
final class Gateway {
	static String trade(Map<String, String> p, String merchantKey) {
		String respCode = "71", respMsg = "交易未获批准";
		for (String k : new String[] {"version", "charset", "transType", "merId", "orderNumber", "orderAmount", "signMethod", "signature"}) {
			if (p.getOrDefault(k, "").isEmpty()) {
				respCode = "01";
				respMsg = "缺少字段" + k;
			}
		}
		if ("71".equals(respCode) && (!"MD5".equalsIgnoreCase(p.get("signMethod")) || !sign(p, merchantKey).equalsIgnoreCase(p.get("signature")))) {
			respCode = "01";
			respMsg = "签名错误";
		}
		Map<String, String> reply = new LinkedHashMap<>();
		for (String k : new String[] {"version", "charset", "transType", "merId", "orderNumber"}) {
			if (!p.getOrDefault(k, "").isEmpty()) {
				reply.put(k, p.get(k));
			}
		}
		reply.put("respCode", respCode);
		reply.put("respMsg", respMsg);
		reply.put("signMethod", "MD5");
		reply.put("signature", sign(reply, merchantKey));
		StringBuilder out = new StringBuilder();
		reply.forEach((k, v) -> out.append(out.length() > 0 ? "&" : "").append(k).append('=')
				.append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
		return out.toString();
	}

	/** MD5(按键排序的非空参数 k=v&... + "&" + MD5(商户密钥))，不含signMethod和signature */
	static String sign(Map<String, String> p, String merchantKey) {
		StringBuilder text = new StringBuilder();
		new TreeMap<>(p).forEach((k, v) -> {
			if (v != null && !v.isEmpty() && !"signMethod".equals(k) && !"signature".equals(k)) {
				text.append(k).append('=').append(v).append('&');
			}
		});
		return md5(text + md5(merchantKey));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
