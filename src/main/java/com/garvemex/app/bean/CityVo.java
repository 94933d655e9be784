package com.garvemex.app.bean;

/** 城市下的车站：名称和编码 */
public class CityVo extends TwoLevel {
}
