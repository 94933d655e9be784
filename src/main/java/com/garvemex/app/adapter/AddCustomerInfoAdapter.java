/*
 * Lists saved passengers with one checkbox per row and records ticks in a boolean array indexed by
 * position, so ticks survive row recycling; getCheckedGuests returns the ticked passengers in list
 * order.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.bean.TCommonguest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择乘客列表适配器：每行一个复选框，选中状态按位置保存在适配器中
 */
public class AddCustomerInfoAdapter extends BaseAdapter {
	private Context context;
	private List<TCommonguest> data;
	// 每个位置的选中状态
	private boolean[] checked;

	public AddCustomerInfoAdapter(Context context, List<TCommonguest> data) {
		this.context = context;
		this.data = data;
		// Sized once from the list, so the list must keep this length while the adapter is in use;
		// every entry starts unticked.
		this.checked = new boolean[data.size()];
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
					R.layout.add_customer_info_list_item, parent, false);
			holder.cbCustomerName = (CheckBox) convertView
					.findViewById(R.id.cbCustomerName);
			holder.tvIDNumber = (TextView) convertView
					.findViewById(R.id.tvIDNumber);
			// 点击复选框时把新状态记到它当前所在的位置
			holder.cbCustomerName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read at click time because a recycled view, which keeps this same
					// listener, may now show another position.
					int pos = (Integer) v.getTag();
					checked[pos] = ((CheckBox) v).isChecked();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TCommonguest guest = data.get(position);
		holder.cbCustomerName.setTag(position);
		holder.cbCustomerName.setText(guest.getName());
		// setChecked does not fire the click listener, so restoring the tick here does not write
		// back into the array.
		holder.cbCustomerName.setChecked(checked[position]);
		holder.tvIDNumber.setText(guest.getPid());
		return convertView;
	}

	/**
	 * 选中的乘客
	 */
	public List<TCommonguest> getCheckedGuests() {
		List<TCommonguest> list = new ArrayList<TCommonguest>();
		// Example: with three passengers and positions 0 and 2 ticked, the result holds the first
		// and third.
		for (int i = 0; i < data.size(); i++) {
			if (checked[i]) {
				list.add(data.get(i));
			}
		}
		return list;
	}

	class ViewHolder {
		private CheckBox cbCustomerName;
		private TextView tvIDNumber;
	}
}
