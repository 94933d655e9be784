package com.garvemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.bean.Station;

import java.util.List;

/**
 * 车站列表适配器，点击由ListView的OnItemClickListener处理
 */
public class StationListAdapter extends BaseAdapter {
	private Context context;
	private List<Station> data;

	public StationListAdapter(Context context, List<Station> data) {
		this.context = context;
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
		holder.tvItem.setText(data.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		private TextView tvItem;
	}
}
