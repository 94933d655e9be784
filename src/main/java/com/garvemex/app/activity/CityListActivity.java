/*
 * Lists the cities that a server query returns for the city id passed in the intent, and forwards
 * the chosen city to ticket reservation. onCreate posts the id. onResult parses values.resultList
 * with Gson into cityVos, and onPostExecute binds the list only when that succeeded. Tapping a row
 * opens TicketReservationActivity with the city's name and code as origin and startDepotCode. The
 * reach_places and arrivalDepotCode extras are passed through unchanged, and this screen then
 * closes. The top bar's left button and the back key both return 请选择 as origin with
 * RESULT_CANCELED.
 */
package com.garvemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Topbar topbar;
	private ListView listCity;
	private List<CityVo> cityVos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		findViewByIds();
		setOnListeners();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The id arrives in the cityVosId extra and is sent as the cityId parameter.
		String cityId = getIntent().getStringExtra("cityVosId");
		paramMap.put("cityId", cityId);
		new XHttp("https://www.travel.example/com/yxd/pris/openapi/cityQueryById.action", this, this.getApplication(), paramMap) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onResult(String result) {
				try {
					JSONObject object = (JSONObject) new JSONObject(result).get("values");
					String resultList = object.get("resultList").toString();
					Gson gson = new Gson();
					cityVos = gson.fromJson(resultList, new TypeToken<List<CityVo>>() {
					}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// cityVos stays null when the response cannot be parsed, which leaves the list
				// without an adapter.
				if (cityVos != null) {
					listCity.setAdapter(new CityAdapter(CityListActivity.this, cityVos));
				}
			}
		}.execute();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Topbar) findViewById(R.id.topbar);
		listCity = (ListView) findViewById(R.id.listCity);
	}

	@Override
	protected void setOnListeners() {
		// Only the left button is used; the right one is hidden and its handler does nothing.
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After onClickReturn finishes the activity, the key still goes on to the default
			// handling below.
			onClickReturn();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onClickReturn() {
		Intent data = new Intent();
		data.putExtra("origin", "请选择");
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		String reachPlaces = this.getIntent().getStringExtra("reach_places");
		String arrivalDepotCode = this.getIntent().getStringExtra("arrivalDepotCode");
		bundle.putString("reach_places", reachPlaces);
		bundle.putString("arrivalDepotCode", arrivalDepotCode);
		// position is used directly as an index into cityVos, the same list handed to the adapter.
		bundle.putString("origin", cityVos.get(position).getName());
		bundle.putString("startDepotCode", cityVos.get(position).getCode());
		openActivity(TicketReservationActivity.class, bundle);
		// Finishing here means that going back from the reservation screen skips this list.
		finish();
	}
}
