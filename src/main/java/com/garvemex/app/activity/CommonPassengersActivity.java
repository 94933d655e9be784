/*
 * Shows the member's saved passengers, parsed from a server reply passed in the result extra, or
 * an empty message when there are none. Tapping a row opens UpdateCustInfoActivity with that
 * passenger's id, name, ID number, phone and email. The add button opens GuestNewActivity,
 * forwarding the etRealName and etIdCard extras, and closes this screen. initData runs only from
 * onCreate, so the list is not refreshed while this screen stays open.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.R;
import com.garvemex.app.bean.TCommonguest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用乘客列表：点击一行修改，新增跳转新增乘客
 */
public class CommonPassengersActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button topbar;
	private Button addPassenger;
	private ListView list1;
	private TextView tvMessage;

	/**
	 * Starts empty so a missing or bad reply still yields a valid, empty list; row positions index
	 * into it.
	 */
	private List<TCommonguest> guests = new ArrayList<TCommonguest>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_passengers);
		// Views must be found before listeners are attached and before initData fills the list.
		findViewByIds();
		setOnListeners();
		initData();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		addPassenger = (Button) findViewById(R.id.addPassenger);
		list1 = (ListView) findViewById(R.id.list1);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		addPassenger.setOnClickListener(this);
		list1.setOnItemClickListener(this);
	}

	/**
	 * 解析调用方传来的queryTCommonguest应答：values.resultList
	 */
	private void initData() {
		// Expected shape is {"values":{"resultList":[...]}}; without the extra the list stays
		// empty.
		String result = getIntent().getStringExtra("result");
		if (result != null) {
			try {
				JSONObject values = new JSONObject(result).getJSONObject("values");
				// If resultList is JSON null, its text is "null" and Gson returns null, which the
				// check below keeps out of guests.
				List<TCommonguest> list = new Gson().fromJson(
						values.get("resultList").toString(),
						new TypeToken<List<TCommonguest>>() {
						}.getType());
				if (list != null) {
					guests = list;
				}
			} catch (JSONException e) {
				// A missing values or resultList key lands here and leaves guests empty.
				e.printStackTrace();
			}
		}

		// The keys name and pid map, in order, to tvPassenger and tvIDNumber in the adapter below.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (TCommonguest g : guests) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", g.getName());
			map.put("pid", g.getPid());
			data.add(map);
		}
		list1.setAdapter(new SimpleAdapter(this, data,
				R.layout.common_passengers_list_item, new String[] { "name", "pid" },
				new int[] { R.id.tvPassenger, R.id.tvIDNumber }));
		if (data.size() > 0) {
			list1.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
		} else {
			list1.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar:
			finish();
			break;
		case R.id.addPassenger:// 新增乘客
			Bundle bundle = new Bundle();
			// Absent extras are forwarded as null.
			bundle.putString("etRealName", getIntent().getStringExtra("etRealName"));
			bundle.putString("etIdCard", getIntent().getStringExtra("etIdCard"));
			openActivity(GuestNewActivity.class, bundle);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 修改常用乘客
		TCommonguest g = guests.get(position);
		// Positions match guests because the rows were built from guests in the same order.
		Bundle bundle = new Bundle();
		bundle.putString("ID", g.getId());
		bundle.putString("CustomerName", g.getName());
		bundle.putString("IDNumber", g.getPid());
		bundle.putString("Phone", g.getPhone());
		bundle.putString("Email", g.getEmail());
		openActivity(UpdateCustInfoActivity.class, bundle);
	}
}
