/*
 * Signs and submits trade requests to the UnionPay gateway and checks its replies. trade adds the
 * sign method and a signature from sign to a copy of the request, posts it to UpmpConfig.TRADE_URL
 * through XHttp, and decodes the reply into resp with parse. It returns true only when the reply's
 * own signature recomputes and respCode is "00".
 */
package com.garvemex.app.uppayplugin.util;

import com.garvemex.app.network.XHttp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 银联交易网关接口：签名、提交、验签
 */
public class UpmpService {

	private static final String SIGNATURE = "signature";
	private static final String SIGN_METHOD = "signMethod";

	/**
	 * 拼接保留域：{k=v&k2=v2}，按键排序
	 */
	public static String buildReserved(Map<String, String> req) {
		StringBuilder sb = new StringBuilder("{");
		// The TreeMap copy sorts the entries by key, and values are not escaped: {b=2, a=1} gives
		// "{a=1&b=2}", and an empty map gives "{}".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(req).entrySet()) {
			if (sb.length() > 1) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append('}').toString();
	}

	/**
	 * 提交交易：应答参数放入resp，应答验签通过且respCode为00时返回true
	 */
	public static boolean trade(Map<String, String> req, Map<String, String> resp) {
		Map<String, String> params = new HashMap<String, String>(req);
		params.put(SIGN_METHOD, UpmpConfig.SIGN_METHOD);
		params.put(SIGNATURE, sign(params));
		String body;
		try {
			body = XHttp.post(UpmpConfig.TRADE_URL, params);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (body == null) {
			return false;
		}
		// resp is filled before verification, so the caller sees the reply fields even when the
		// method returns false.
		resp.putAll(parse(body));
		String signature = resp.get(SIGNATURE);
		return signature != null && signature.equals(sign(resp))
				&& "00".equals(resp.get("respCode"));
	}

	/**
	 * 签名：非空参数（除签名字段）按键排序拼成k=v&...，再加&和密钥的MD5，整体取MD5
	 */
	private static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			// Null and empty values are left out along with the two signing fields, so {a=1, b=""}
			// contributes only "a=1&".
			if (SIGNATURE.equals(key) || SIGN_METHOD.equals(key)
					|| value == null || value.length() == 0) {
				continue;
			}
			sb.append(key).append('=').append(value).append('&');
		}
		// For {a=1} the result is md5("a=1&" + md5(key)), with both digests in lowercase hex.
		sb.append(md5(UpmpConfig.SECURITY_KEY));
		return md5(sb.toString());
	}

	/**
	 * 解析应答 k=v&k=v（值经URL编码）
	 */
	private static Map<String, String> parse(String body) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.trim().split("&")) {
			int i = pair.indexOf('=');
			// Drops pairs with no '=' or with an empty key; "k=" keeps k with an empty value.
			if (i <= 0) {
				continue;
			}
			try {
				map.put(URLDecoder.decode(pair.substring(0, i), UpmpConfig.CHARSET),
						URLDecoder.decode(pair.substring(i + 1), UpmpConfig.CHARSET));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** MD5，小写十六进制 */
	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes(UpmpConfig.CHARSET));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns negative bytes into 0..255 so each prints as exactly two digits,
				// for example -1 as "ff"; the output is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
