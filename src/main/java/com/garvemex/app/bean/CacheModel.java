package com.garvemex.app.bean;

/** 支付方式缓存 */
public class CacheModel {
}
