/*
 * Name-only list of Station items showing each name; code and zjm stay on the item from getItem.
 */
package com.garvemex.app.adapter;

import android.content.Context;

import com.garvemex.app.bean.Station;

import java.util.List;

/**
 * 车站列表适配器
 */
public class StationListAdapter extends NameListAdapter<Station> {

	public StationListAdapter(Context context, List<Station> data) {
		super(context, data);
	}

	@Override
	protected String getName(Station item) {
		return item.getName();
	}
}
