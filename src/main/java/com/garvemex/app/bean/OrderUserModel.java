package com.garvemex.app.bean;

/** 订单乘客（订单详情），与支付预览的乘客相同 */
public class OrderUserModel extends TOrderInfo {
}
