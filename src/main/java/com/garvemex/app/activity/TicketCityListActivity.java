/*
 * Shows a list of cities fetched from the server for the id passed in the intent, and turns a tap
 * on one into the destination for the booking screen. onCreate binds the views and listeners, then
 * starts an XHttp request. onResult parses the response into cityVos, and onPostExecute binds the
 * list adapter from that list. onItemClick then indexes the same list by position and forwards the
 * chosen city, with the origin details received in the intent, to TicketReservationActivity.
 * Leaving through the top bar or the back key returns a cancel result, and the bottom bar links to
 * the other main screens.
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
import com.garvemex.app.adapter.CityAdapter;
import com.garvemex.app.bean.CityVo;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.Topbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表界面（返回从当前界面获取城市的结果）
 */
public class TicketCityListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Stays null until the response parses; onItemClick indexes it by list position, which lines
	 * up because the adapter is built from this same list.
	 */
	private List<CityVo> cityVos;
	private ListView listCity;
	private Topbar topbar;
	private LinearLayout etHome, etCenter, etMyOrder, etCpyd;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		context = this;
		findViewByIds();
		setOnListeners();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The id arrives in the "cityVosId" extra but is sent to the server under the key
		// "cityId".
		String cityVosId = getIntent().getStringExtra("cityVosId");  
		paramMap.put("cityId", cityVosId);
		new XHttp("https://www.ticketing.example/com/yxd/pris/openapi/cityQueryById.action", this, this.getApplication(), paramMap){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onResult(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Expects a response shaped like {"values": {"resultList": [...]}}; the list
					// is turned back into a string and handed to Gson with a TypeToken, so the
					// generic List<CityVo> type is kept. A missing key throws JSONException, which
					// is only printed and leaves cityVos null.
					String resultList = ((JSONObject) json.get("values")).get("resultList").toString();
					Gson gson = new Gson();
					cityVos = gson.fromJson(resultList, new TypeToken<List<CityVo>>(){}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				// When parsing failed, no adapter is set and the list stays empty.
				if (cityVos != null) {
					//更新适配器中的数据源并刷新
					listCity.setAdapter(new CityAdapter(TicketCityListActivity.this, cityVos));
				}
			}
		}.execute();
	}

	protected void findViewByIds() {
		topbar = (Topbar) findViewById(R.id.topbar);
		listCity = (ListView) findViewById(R.id.listCity);
		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);
	}
	
	protected void setOnListeners() {
		// The right button is hidden, which matches its empty click handler below.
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
		
		// A single listener class switches on the view id, so each bottom-bar entry gets its own
		// instance of the same class.
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, and no other key, sends the cancel result and finishes the activity before the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickReturn();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The "请选择" placeholder is the same text TicketReservationActivity compares against to tell
	 * that no place has been chosen.
	 */
	private void onClickReturn() {
		/*返回从当前界面获取出发地/到达地的结果*/
		Intent intent = new Intent();
		intent.putExtra("origin", "请选择");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The tapped city becomes the destination name and code. The origin and its code are
		// copied unchanged from the incoming intent, so TicketReservationActivity.onStart can
		// restore both ends.
		bundle.putString("reach_places", cityVos.get(position).getName());
		bundle.putString("arrivalDepotCode", cityVos.get(position).getCode());
		
		bundle.putString("origin", getIntent().getStringExtra("origin"));
		bundle.putString("startDepotCode", getIntent().getStringExtra("startDepotCode"));
		
		openActivity(TicketReservationActivity.class, bundle);
		// Finishing after the launch takes this list out of the back stack, so Back from the
		// booking screen does not land here.
		finish();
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
				// A null MyApplication.user means no one is logged in. LoginActivity is then
				// opened with the fully qualified name of the wanted screen in "goto".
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
}
