/*
 * Expandable list built over two parallel lists. groupData holds one map per passenger, and its
 * TicketInfo value is the group row. childData holds, at the same index, that passenger's child
 * maps, each drawn as one line of seat, price, ticket type, child flag and insurance. Rows are for
 * display only.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garvemex.app.R;

import java.util.List;
import java.util.Map;

/**
 * 订单乘客列表：组为乘客（TicketInfo），子项为座位、票价、票种、携童、保险
 */
public class OrdermentAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Map<String, String>> groupData;
	/**
	 * childData must have an entry for every group index, since child counts and views are looked
	 * up by group position.
	 */
	private List<List<Map<String, String>>> childData;

	public OrdermentAdapter(Context context, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tvPassenger;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderment_group_item, parent, false);
			tvPassenger = (TextView) convertView.findViewById(R.id.tvPassenger);
			// The text view itself is the tag, so a recycled row skips findViewById.
			convertView.setTag(tvPassenger);
		} else {
			tvPassenger = (TextView) convertView.getTag();
		}
		tvPassenger.setText(groupData.get(groupPosition).get("TicketInfo"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tvTicket;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderment_child_item, parent, false);
			tvTicket = (TextView) convertView.findViewById(R.id.tvTicket);
			convertView.setTag(tvTicket);
		} else {
			tvTicket = (TextView) convertView.getTag();
		}
		Map<String, String> child = childData.get(groupPosition).get(childPosition);
		// Example: Seat 12, Price 30, TicketType T, IsChildren C and PInsurance 2 give 座位:12
		// 票价:30元  T  C  保险:2; a missing key prints null.
		tvTicket.setText("座位:" + child.get("Seat") + "  票价:" + child.get("Price")
				+ "元  " + child.get("TicketType") + "  " + child.get("IsChildren")
				+ "  保险:" + child.get("PInsurance"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes child rows ignore taps.
		return false;
	}
}
