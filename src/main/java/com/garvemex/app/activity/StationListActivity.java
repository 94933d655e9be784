/*
 * Lists the stations for a code passed in by the caller and hands the user's pick to the ticket
 * reservation screen. On creation it posts listCode to the station query endpoint, parses
 * values.list with Gson, and keeps only stations whose getZjm equals that code. The stationType
 * extra decides whether a tapped row becomes the origin or the destination; the other end of the
 * route is copied from the incoming intent. Back, by key or top bar, returns RESULT_CANCELED with
 * a placeholder origin. A bottom bar jumps to home, booking, orders or the personal center.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.adapter.StationListAdapter;
import com.garvemex.app.bean.History;
import com.garvemex.app.bean.Station;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.SharedPreferencesUtils;
import com.garvemex.app.widget.Topbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Topbar topbar;
	private ListView listCity;
	private LinearLayout etHome;
	private LinearLayout etCpyd;
	private LinearLayout etMyOrder;
	private LinearLayout etCenter;
	/**
	 * Null until the query reply is handled. The list view only gets an adapter from this list, so
	 * rows can only be tapped after it is filled.
	 */
	private List<Station> stations;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		context = this;
		findViewByIds();
		setOnListeners();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Declared final so the anonymous XHttp subclass can use it to filter the reply.
		final String listCode = getIntent().getStringExtra("listCode");
		paramMap.put("listCode", listCode);

		new XHttp("https://www.ticket-booking.example/com/yxd/pris/openapi/queryStartStation.action", this, getApplication(),
				paramMap) {

			String resultList;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onResult(String result) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject json2 = (JSONObject) json.get("values");
					// Keeps the list as raw JSON text for Gson to convert in onPostExecute. If the
					// body does not parse, resultList stays null.
					resultList = json2.get("list").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				Gson gson = new Gson();
				// Gson returns null for null input. The check below then leaves the list empty
				// instead of failing.
				List<Station> result2 = gson.fromJson(resultList, new TypeToken<List<Station>>() {
				}.getType());
				stations = new ArrayList<Station>();
				if (result2 != null) {
					for (Station s : result2) {
						// Exact, case-sensitive string match; a station whose getZjm differs only
						// in letter case is dropped.
						if (listCode.equals(s.getZjm())) {
							stations.add(s);
						}
					}
				}
				if (stations != null) {
					listCity.setAdapter(new StationListAdapter(StationListActivity.this, stations));
				}
			}
		}.execute();
	};

	@Override
	protected void findViewByIds() {
		topbar = (Topbar) findViewById(R.id.topbar);
		listCity = (ListView) findViewById(R.id.listCity);
		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);
		topbar.setTitle("车站");
	}

	@Override
	protected void setOnListeners() {
		// The right button is hidden, and its rightClick handler is empty.
		topbar.setRightIsVisable(false);
		topbar.setOnTopbarClickListener(new Topbar.TopbarClickListener() {

			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				onClickReturn();
			}
		});
		listCity.setOnItemClickListener(this);
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
	}

	private class CenterOnClickListener implements View.OnClickListener {
		public CenterOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.etHome:
				openActivity(FirstPageActivity.class);
				break;
			case R.id.etCpyd:
				openActivity(TicketReservationActivity.class);
				break;
			case R.id.etMyOrder:
				// Orders and the personal center need a signed-in user. Without one, LoginActivity
				// is opened and given the target's class name under "goto".
				if (MyApplication.user != null) {
					openActivity(MyOrderActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.MyOrderActivity");
					openActivity(LoginActivity.class, bundle);
				}
				break;
			case R.id.etCenter:
				if (MyApplication.user != null) {
					openActivity(PersonalCenterActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.PersonalCenterActivity");
					openActivity(LoginActivity.class, bundle);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back press runs onClickReturn first, and super still receives the key event
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickReturn();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports a cancelled pick to the caller and hands back the placeholder text under "origin".
	 */
	private void onClickReturn() {
		Intent data = new Intent();
		data.putExtra("origin", "请选择");
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		String stationType = getIntent().getStringExtra("stationType");
		// A value of "0" makes the tapped row the origin: its name and code fill origin and
		// startDepotCode, the destination passes through unchanged, and the pair is saved as a
		// History under the "origin" preference key. Any other value, including a missing extra,
		// makes the row the destination instead.
		if ("0".equals(stationType)) {
			String reach_places = getIntent().getStringExtra("reach_places");
			String arrivalDepotCode = getIntent().getStringExtra("arrivalDepotCode");
			bundle.putString("reach_places", reach_places);
			bundle.putString("arrivalDepotCode", arrivalDepotCode);
			//记录始发站
			bundle.putString("origin", stations.get(position).getName());
			bundle.putString("startDepotCode", stations.get(position).getCode());
			History h = new History(stations.get(position).getName(),
					stations.get(position).getCode(), reach_places, arrivalDepotCode);
			SharedPreferencesUtils.setParam(context, "origin", h);
		}else {
			String origin = getIntent().getStringExtra("origin");
			String startDepotCode = getIntent().getStringExtra("startDepotCode");
			bundle.putString("reach_places", stations.get(position).getName());
			bundle.putString("arrivalDepotCode", stations.get(position).getCode());
			bundle.putString("origin", origin);
			bundle.putString("startDepotCode", startDepotCode);
		}
		// Opens the reservation screen with the combined route and finishes, so this list does not
		// stay behind it.
		openActivity(TicketReservationActivity.class, bundle);
		finish();
	}

}
