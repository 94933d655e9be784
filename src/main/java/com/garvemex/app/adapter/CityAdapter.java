/*
 * Name-only list of CityVo items; each row shows the name inherited from TwoLevel.
 */
package com.garvemex.app.adapter;

import android.content.Context;

import com.garvemex.app.bean.CityVo;

import java.util.List;

/**
 * 城市列表适配器
 */
public class CityAdapter extends NameListAdapter<CityVo> {

	public CityAdapter(Context context, List<CityVo> data) {
		super(context, data);
	}

	@Override
	protected String getName(CityVo item) {
		return item.getName();
	}
}
