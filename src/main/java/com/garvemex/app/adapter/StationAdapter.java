/*
 * Drives an expandable list whose groups are CityQueryAll entries and whose children are the items
 * in each entry's getList. Each row is a TextView built in code rather than inflated from a
 * layout. A recycled view is cast back to TextView and has its text replaced. Group rows are bold,
 * while child rows use the default style. Each returned view carries its group or child model as
 * its tag, so anything handling the view can read the model back.
 */
package com.garvemex.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garvemex.app.bean.CityQueryAll;

import java.util.List;

public class StationAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CityQueryAll> station;

	public StationAdapter(Context context, List<CityQueryAll> station) {
		super();
		this.context = context;
		this.station = station;
	}

	@Override
	public int getGroupCount() {
		return station.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getList must be non-null for every group; the list calls this when it lays out a group.
		return station.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return station.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return station.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is only its index within its group, so children in different groups share
		// ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = null;
		// The cast holds because every view this adapter returns is a TextView made by createView.
		if (convertView != null) {
			textView = (TextView) convertView;
			textView.setText(station.get(groupPosition).getFname());
			textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		} else {
			textView = createView(station.get(groupPosition).getFname());
			// 设置粗体
			textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		}
		// The tag is set on both the reused and the new path, so a recycled view always points at
		// the group it currently shows.
		textView.setTag(station.get(groupPosition));

		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView != null) {
			textView = (TextView) convertView;
			// Every element of a group's list must be a TwoLevel, or reading it throws
			// ClassCastException.
			textView.setText(station.get(groupPosition).getList()
					.get(childPosition).getName());
		} else {
			textView = createView(station.get(groupPosition).getList()
					.get(childPosition).getName());
		}
		// The child model is attached the same way, replacing whatever tag the recycled view
		// carried.
		textView.setTag(station.get(groupPosition).getList().get(childPosition));
		return textView;
	}

	class ViewHolder {
		private TextView tvItem;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a full-width row whose height wraps its text, centred vertically and aligned left,
	 * with 80 pixels of left padding and 10 at the top and bottom. These values are raw pixels,
	 * not density-scaled units.
	 */
	private TextView createView(String title) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// 垂直居中，靠左
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(80, 10, 0, 10);
		textView.setText(title);

		return textView;
	}
}
