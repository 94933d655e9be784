/*
 * Base adapter that inflates one text row per item and fills it with the subclass's getName,
 * reusing recycled rows through a holder kept in the view tag; subclasses supply only the name.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvemex.app.R;

import java.util.List;

/**
 * 只显示名称的列表适配器（城市、车站），点击由ListView的OnItemClickListener处理
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> data;

	public NameListAdapter(Context context, List<T> data) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, so later changes appear after
		// notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_query_all_list_item, parent, false);
			holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvItem.setText(getName(data.get(position)));
		return convertView;
	}

	/** 行上显示的名称 */
	protected abstract String getName(T item);

	class ViewHolder {
		private TextView tvItem;
	}
}
