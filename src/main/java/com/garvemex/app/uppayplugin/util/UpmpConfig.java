package com.garvemex.app.uppayplugin.util;

/**
 * 银联手机支付商户配置
 */
public class UpmpConfig {
	// 版本号
	public static final String VERSION = "1.0.0";
	// 编码方式
	public static final String CHARSET = "UTF-8";
	// 商户代码
	public static final String MER_ID = "880000000000001";
	// 商户密钥
	public static final String SECURITY_KEY = "88888888";
	// 签名方式
	public static final String SIGN_METHOD = "MD5";
	// 后台通知地址
	public static final String MER_BACK_END_URL = "https://www.busticket.example/com/yxd/pris/html5/payment/upmpNotify.action";
	// 前台通知地址
	public static final String MER_FRONT_END_URL = "https://www.busticket.example/com/yxd/pris/html5/payment/upmpFront.action";
	// 交易网关路径
	public static final String TRADE_PATH = "/gateway/merchant/trade";
	// 交易网关地址，由MyApplication按server_url设置
	public static String TRADE_URL;
}
