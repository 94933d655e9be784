/*
 * Turns a list of order models into list rows, one row per order, in list order. Each row keeps
 * its four text views in a holder stored as the view's tag, so a recycled row skips the view
 * lookups. Each field is built as an HTML string with font colours and rendered through
 * Html.fromHtml. The adapter keeps the list reference it was given and does not copy it, so count
 * and items always reflect that list's current contents.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.bean.OrderListHolderModel;
import com.garvemex.app.bean.OrderListModel;
import com.garvemex.app.utils.OrderStateEnum;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderListModel> data;

	public OrderListAdapter(Context context, List<OrderListModel> data) {
		super();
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
		// The id is just the position, so an order's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderListHolderModel holder;
		if (convertView == null) {
			holder = new OrderListHolderModel();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_list_item, null);
			holder.orderDate = (TextView) convertView
					.findViewById(R.id.orderDate);
			holder.station = (TextView) convertView.findViewById(R.id.station);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.startDate = (TextView) convertView.findViewById(R.id.startDate);
			convertView.setTag(holder);
		} else {
			// Each field below is set only when its data is non-null, so clearing first keeps a
			// recycled row from showing the previous order's values.
			holder = (OrderListHolderModel) convertView.getTag();
			holder.orderDate.setText("");
			holder.station.setText("");
			holder.money.setText("");
			holder.startDate.setText("");
		}

		if (data.get(position).getORDER_STATE() != null) {
			// Date D, time T and state code S give black "D T" followed by grey "(label)", where
			// the label is OrderStateEnum's value for S's string form.
			String state = "<FONT COLOR='black'>"
					+ data.get(position).getORDERDATE() + " "
					+ data.get(position).getORDERTIME()
					+ "</FONT><FONT COLOR='#6c6c6c'>("+OrderStateEnum.getCodeValue(data.get(position).getORDER_STATE().toString())+")</FONT>";
			holder.orderDate.setText(Html.fromHtml(state));
		}

		// Both stations must be present, or the route stays blank; the text is rendered as
		// "start-arrive".
		if (data.get(position).getSTART_STATION() != null
				&& data.get(position).getARRIVE_STATION() != null) {
			holder.station.setText(Html.fromHtml("<FONT COLOR='black'>"
					+ data.get(position).getSTART_STATION()
					+ "-"
					+ data.get(position).getARRIVE_STATION()
					+ "</FONT>"));
		}

		if (data.get(position).getORDER_MONEY() != null) {
			// The amount is shown in blue after a yen sign, with no formatting of its own.
			String moneyStyle = "<FONT COLOR='#0085ff'>￥"
					+ data.get(position).getORDER_MONEY()
					+ "</FONT>";
			holder.money.setText(Html.fromHtml(moneyStyle));
		}

		// The departure line needs both date and time; if either is missing, the field stays
		// empty.
		if (data.get(position).getDEPARTDATE() != null && data.get(position).getDEPARTTIME() != null) {
			String date="<FONT COLOR='black'>发车时间:</FONT><FONT COLOR='#0085ff'>"
					+ data.get(position).getDEPARTDATE() + " "
					+data.get(position).getDEPARTTIME()
					+ "</FONT>";
			holder.startDate.setText(Html.fromHtml(date));
		}
		return convertView;
	}

}
