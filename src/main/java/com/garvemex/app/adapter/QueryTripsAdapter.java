/*
 * Builds one row for each bus trip in a query result. The trip's stop flag picks the status label,
 * the row background, the status badge drawable and the text colours. A seat hint is shown only
 * for trips with flag "0". Row views are looked up once per inflated layout and kept in a
 * ViewHolder tag. The leave time, both depot names and the seat hint are rendered through
 * Html.fromHtml, while the status and price are set as plain text.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.bean.QueryBusCodeModel;

import java.util.List;

public class QueryTripsAdapter extends BaseAdapter {

	private Context mContext;
	private List<QueryBusCodeModel> data;

	public QueryTripsAdapter(Context mContext, List<QueryBusCodeModel> data) {
		super();
		this.mContext = mContext;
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.query_trips_list_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			holder.facheflag = (TextView) convertView
					.findViewById(R.id.facheflag);
			holder.daodaflag = (TextView) convertView
					.findViewById(R.id.daodaflag);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.temp = (TextView) convertView.findViewById(R.id.temp);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.arriveDepot = (TextView) convertView
					.findViewById(R.id.arriveDepot);
			holder.startDepot = (TextView) convertView
					.findViewById(R.id.startDepot);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			convertView.setTag(holder);
		} else {
			// A recycled holder is not reset, so any colour or background that the branch below
			// does not set keeps the value from the row this view showed last.
			holder = (ViewHolder) convertView.getTag();
		}

		String leaveTime = data.get(position).getLeaveTime();// 出发时间
		// -1 means no seat count (missing or blank), so the seat hint stays empty. Otherwise
		// getRemainSeats must hold a decimal integer, or parseInt throws NumberFormatException.
		int remainSeats = -1;// 剩余座位数量
		if (!TextUtils.isEmpty(data.get(position).getRemainSeats())) {
			remainSeats = Integer.parseInt(data.get(position)
					.getRemainSeats());
		}
		String startDepot = data.get(position).getStartDepotName();// 出发站
		String firstStation = data.get(position).getFirstDepotName();// 起点站
		if (startDepot.equals(firstStation)) {
		}
		String arriveDepot = data.get(position).getArrivalDepotName();// 到达站
		String lastStation = data.get(position).getEndDepotName();// 终点站
		if (arriveDepot.equals(lastStation)) {
		}
		String stopFlag = data.get(position).getStopFlag();
		// The price is shown as plain text after a yen sign, with whatever the model returns
		// appended as it is.
		String fullPrice = "￥" + data.get(position).getFullPrice();
		// 路线状态（0:预订/1:订票时限/2:已发车/3:暂无）

	String temp = "";
		// Each colour and drawable is read from resources each time a row is bound, with no
		// caching.
		Resources resources = mContext.getResources();
		// stopFlag is reused: it goes in as a code and comes out as the label shown in tvState.
		// Each comparison is written as a literal's equals call, so a null flag matches no branch
		// and causes no exception. Any flag outside 0 to 3 is shown unchanged and sets no colours.
		if ("2".equals(stopFlag)) {
			stopFlag = "已发车";
			holder.layout.setBackgroundColor(resources.getColor(R.color.white));
			holder.tvState.setBackgroundDrawable(resources
					.getDrawable(R.drawable.yifachestate));
			holder.tvTime.setTextColor(resources.getColor(R.color.gray));
			holder.startDepot.setTextColor(resources.getColor(R.color.gray));
			holder.arriveDepot.setTextColor(resources.getColor(R.color.gray));
			holder.money.setTextColor(resources.getColor(R.color.gray));
			holder.tvState.setTextColor(resources.getColor(R.color.gray));
			holder.facheflag.setTextColor(resources.getColor(R.color.gray));
			holder.daodaflag.setTextColor(resources.getColor(R.color.gray));
		} else if ("1".equals(stopFlag)) {
			// Flag "1" looks the same as "2", grey text on the same badge, except that the status
			// text is white instead of grey.
			stopFlag = "订票时限";
			holder.layout.setBackgroundColor(resources.getColor(R.color.white));
			holder.tvState.setBackgroundDrawable(resources
					.getDrawable(R.drawable.yifachestate));
			holder.tvTime.setTextColor(resources.getColor(R.color.gray));
			holder.startDepot.setTextColor(resources.getColor(R.color.gray));
			holder.arriveDepot.setTextColor(resources.getColor(R.color.gray));
			holder.money.setTextColor(resources.getColor(R.color.gray));
			holder.tvState.setTextColor(resources.getColor(R.color.white));
			holder.facheflag.setTextColor(resources.getColor(R.color.gray));
			holder.daodaflag.setTextColor(resources.getColor(R.color.gray));
		} else if ("0".equals(stopFlag)) {
			stopFlag = "预订";
			holder.layout.setBackgroundColor(resources.getColor(R.color.white));
			holder.tvState.setBackgroundDrawable(resources
					.getDrawable(R.drawable.yudingstate));
			holder.tvTime.setTextColor(resources.getColor(R.color.black));
			holder.startDepot.setTextColor(resources.getColor(R.color.black));
			holder.arriveDepot.setTextColor(resources.getColor(R.color.black));
			holder.money.setTextColor(resources.getColor(R.color.black));
			holder.tvState.setTextColor(resources.getColor(R.color.white));
			holder.facheflag.setTextColor(resources.getColor(R.color.black));
			holder.daodaflag.setTextColor(resources.getColor(R.color.black));
			// The seat hint depends on remainSeats: 8 gives amber ">5张", while 5 or 3 gives "<5张".
			// For every flag except "0", temp stays empty.
			if (remainSeats == -1) {
				temp = "";
			} else if (remainSeats > 5) {

				temp = "\t\t\t\t\t<FONT COLOR='#d79618'>"+ ">"	+ "5张"	+ "</FONT>";
			} else if (remainSeats <= 5) {
				temp = "\t\t\t\t\t<FONT COLOR='#d79618'>"+ "<"	+ "5张"	+ "</FONT>";
			}
		} else if ("3".equals(stopFlag)) {
			// Flag "3" greys the whole row background but sets no text colours.
			stopFlag = "暂无";
			holder.layout.setBackgroundColor(resources.getColor(R.color.gray));
			holder.tvState.setBackgroundDrawable(resources
					.getDrawable(R.drawable.yudingstate));
		}

		// These strings are treated as HTML, so any markup in a leave time or depot name is
		// rendered rather than shown literally.
		holder.tvTime.setText(Html.fromHtml(leaveTime));
		holder.temp.setText(Html.fromHtml(temp));
		// 路线状态（0:预订/1:订票时限/2:已发车/3:暂无）
		holder.tvState.setText(stopFlag);
		holder.startDepot.setText(Html.fromHtml(startDepot));
		holder.arriveDepot.setText(Html.fromHtml(arriveDepot));
		holder.money.setText(fullPrice);

		return convertView;
	}

	/**
	 * Caches the nine views of one inflated row, so binding does no findViewById calls.
	 */
	class ViewHolder {

		private TextView temp;
		private TextView tvTime;
		private TextView startDepot;
		private TextView facheflag;
		private TextView arriveDepot;
		private TextView daodaflag;
		private TextView tvState;
		private TextView money;
		private LinearLayout layout;
	}

}
