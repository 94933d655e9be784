/*
 * Backs a list view with QuestionModel entries, inflating a row only when no recycled view is
 * offered and caching its two text views in a holder on the view tag; the position doubles as the
 * item id.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.bean.QuestionModel;

import java.util.List;

/**
 * 投诉建议列表适配器：主题和提问时间
 */
public class QuestionAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionModel> data;

	public QuestionAdapter(Context context, List<QuestionModel> data) {
		this.context = context;
		// Stores the caller's list, not a copy, so changes to it need notifyDataSetChanged to
		// show.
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
					R.layout.question_list_item, parent, false);
			holder.etTitle = (TextView) convertView.findViewById(R.id.etTitle);
			holder.etDate = (TextView) convertView.findViewById(R.id.etDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind because a recycled row still shows its previous entry;
		// a null value shows as empty text.
		holder.etTitle.setText(data.get(position).getTHEME());
		holder.etDate.setText(data.get(position).getQUETION_TIME());
		return convertView;
	}

	class ViewHolder {
		private TextView etTitle;
		private TextView etDate;
	}
}
