/*
 * Name-only list of Tdepot search results; rows show depotName, while the code stays on the item
 * from getItem.
 */
package com.garvemex.app.adapter;

import android.content.Context;

import com.garvemex.app.bean.Tdepot;

import java.util.List;

/**
 * 站点搜索结果适配器
 */
public class ListStationAdapter extends NameListAdapter<Tdepot> {

	public ListStationAdapter(Context context, List<Tdepot> data) {
		super(context, data);
	}

	@Override
	protected String getName(Tdepot item) {
		return item.getDepotName();
	}
}
