/*
 * Lets the user pick an arrival station through three tabs: saved history, a city list loaded from
 * the server, and a name search against the server. Each pick, whether a city child or a search
 * result, is saved as a History under the key "reach_places" in shared preferences. It then opens
 * TicketReservationActivity with the caller's "origin" and "startDepotCode" extras plus the
 * station name and arrivalDepotCode, and finishes this screen. The top-bar button instead returns
 * RESULT_CANCELED, and the bottom bar jumps to other screens, sending users who are not logged in
 * to LoginActivity first.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.adapter.HistoricalAdapter;
import com.garvemex.app.adapter.ListStationAdapter;
import com.garvemex.app.adapter.StationAdapter;
import com.garvemex.app.bean.CityQueryAll;
import com.garvemex.app.bean.History;
import com.garvemex.app.bean.Tdepot;
import com.garvemex.app.bean.TwoLevel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.SharedPreferencesUtils;
import com.garvemex.app.widget.ClearEditText;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到达站
 */
public class ReachPlacesActivity extends BaseActivity implements
		View.OnClickListener {
	
	// titlebar
	private Button topbar;
	// 单选按钮样式
	private RadioButton btnHistoricalChoice, btnCity, btnStation;
	/**
	 * Tab content containers; onClick makes exactly one of them visible at a time.
	 */
	private LinearLayout tab1, tab2, tab3;
	// 组件
	private ExpandableListView listCity1;
	/**
	 * listStation shows name-search results, while lvHistoricalChoice shows the stored history.
	 */
	private ListView listStation, lvHistoricalChoice;
	// 历史选择
	private List<History> historicals;
	// 热门地市
	private List<CityQueryAll> cityQueryAlls;
	// 站点搜索结果
	private List<Tdepot> tdepots;
	/**
	 * Set to this activity in onCreate so anonymous request and listener classes can reach it.
	 */
	private Context context;
	// 无数据显示
	private TextView tvMessage;
	// 搜索框
	private ClearEditText searchEditText;
	// 主体布局
	private LinearLayout layout_main_body;
	
	// 底部
	private LinearLayout etHome ;
	private LinearLayout etCpyd;
	private LinearLayout etMyOrder ;
	private LinearLayout etCenter ;

	// 城市列表是否尚未查询过
	private String cityFirstSearch = "Yes";

	/**
	 * Views must be looked up before listeners are attached, and both happen before the history
	 * list is filled, so the history tab is ready on first display.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reach_places);
		context = this;
		findViewByIds();
		setOnListeners();
		// 历史查询记录
		historicals = SharedPreferencesUtils.getParam(context,
				"reach_places");
		// A null result from getParam means nothing was stored yet, so the "no data" message
		// replaces the list.
		if (historicals != null) {
			lvHistoricalChoice.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			// 初始化历史列表内容
			String origin = this.getIntent().getStringExtra("origin");
			String startDepotCode = this.getIntent().getStringExtra(
					"startDepotCode");
			// The caller's origin and start depot code are passed to the adapter along with the
			// literal "1".
			lvHistoricalChoice.setAdapter(new HistoricalAdapter(this,
					historicals, "1", origin, startDepotCode));
		} else {
			lvHistoricalChoice.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assigns every view field; setOnListeners and onCreate dereference these fields, so this has
	 * to run first.
	 */
	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		btnHistoricalChoice = (RadioButton) findViewById(R.id.btnHistoricalChoice);
		btnCity = (RadioButton) findViewById(R.id.btnCity);
		btnStation = (RadioButton) findViewById(R.id.btnStation);
		listCity1 = (ExpandableListView) findViewById(R.id.listCity1);
		listStation = (ListView) findViewById(R.id.listStation);
		lvHistoricalChoice = (ListView) findViewById(R.id.lvHistoricalChoice);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		searchEditText = (ClearEditText) findViewById(R.id.searchEditText);
		// 底部
		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);

		layout_main_body = (LinearLayout) findViewById(R.id.layout_main_body);
	}

	/**
	 * Wires the title bar, the tab buttons, the bottom bar, live search, city child clicks, the
	 * tab3 search trigger and tap-outside keyboard hiding.
	 */
	@Override
	protected void setOnListeners() {
		// titlebar
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaves the screen with a cancelled result instead of choosing a station.
				onClickReturn();
			}
		});
		// TABBAR
		btnHistoricalChoice.setOnClickListener(this);
		btnCity.setOnClickListener(this);
		btnStation.setOnClickListener(this);
		// 底部
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
		// 输入内容改变监听
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed range s, trimmed, so only the
				// current full text is searched.
				String zjm = searchEditText.getText().toString().trim();
				// Blank input skips the request. For example, "  " trims to "" and falls through
				// to clearing the list below.
				if (zjm != null && !"".equals(zjm) && zjm.length() != 0) {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("InputStr", zjm);
					// Sends type "2" and flag "2", whereas the button-driven siteSearch sends no
					// flag.
					paramMap.put("type", "2");
					paramMap.put("flag", "2");
					// Requires the starting activity to have supplied a "startDepotCode" extra,
					// since toString is called on it directly.
					paramMap.put("startCode", ReachPlacesActivity.this
							.getIntent().getStringExtra("startDepotCode")
							.toString());
					// Every text change fires a new request, and each one that completes replaces
					// the adapter with its own results.
					new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/depotQueryByName.action", context,
							getApplication(), paramMap) {

						@Override
						public void onResult(String result) {
							// Resets to an empty list before parsing, so a JSONException leaves no
							// results rather than the previous search's, and onPostExecute then
							// hides the list.
							tdepots = new ArrayList<Tdepot>();
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								JSONObject jsonObject2 = (JSONObject) jsonObject1
										.get("values");
								// Expects the response shape {"values":{"resultList":[...]}}, with
								// each element mapped to a Tdepot by Gson.
								String resultJson = jsonObject2.get("resultList").toString();
								Gson gson2 = new Gson();
								tdepots = gson2.fromJson(resultJson, new TypeToken<List<Tdepot>>(){}.getType());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						protected void onPostExecute(String result) {
							// onPostExecute only shows what onResult left in tdepots. A non-empty
							// list is shown, and an empty one hides the list.
							if (tdepots != null) {
								if (tdepots.size() > 0) {
									listStation.setVisibility(View.VISIBLE);
									listStation
											.setAdapter(new ListStationAdapter(
													context, tdepots));
									// 点击事件
									listStation
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													String origin = ReachPlacesActivity.this.getIntent().getStringExtra("origin");
													String startDepotCode = ReachPlacesActivity.this.getIntent().getStringExtra("startDepotCode");
													// The clicked row's item is cast to Tdepot, matching
													// the list handed to ListStationAdapter above.
													String depotName = ((Tdepot) parent.getItemAtPosition(position)).getDepotName();
													String deportCode = ((Tdepot) parent.getItemAtPosition(position)).getDepotCode();
													Bundle bundle = new Bundle();
													History history = new History(depotName, deportCode, origin, startDepotCode);
													// The choice is persisted before navigating, so it
													// can appear in the history tab next time.
													SharedPreferencesUtils.setParam(context, "reach_places",history);
													// 传值到 TicketReservationActivity
													bundle.putString("origin", origin);
													bundle.putString("startDepotCode", startDepotCode);
													bundle.putString("reach_places", depotName);
													bundle.putString("arrivalDepotCode", deportCode);
													// Finishing removes this picker, so going back from
													// the reservation screen skips it.
													openActivity(TicketReservationActivity.class,bundle);
													finish();
												}
											});
								} else {
									listStation.setVisibility(View.GONE);
								}
							}
						};
					}.execute();
				} else {
					// An empty adapter clears stale results as well as hiding the list.
					listStation.setAdapter(new ListStationAdapter(context,
							new ArrayList<Tdepot>()));
					listStation.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 展开级城市点击事件
		listCity1.setOnChildClickListener(childClickListener);
		// 站点搜索
		tab3.setOnClickListener(this);

		// 空白点击隐藏键盘
		layout_main_body.setOnClickListener(this);
	}
	
	//二级点击事件
	private ExpandableListView.OnChildClickListener childClickListener=new ExpandableListView.OnChildClickListener() {
	    // Same outcome as choosing a search result, but built with an explicit Intent. The station
	    // name comes from the child view's text and the code from its TwoLevel tag, so child views
	    // must be TextViews carrying that tag.
	    @Override
	    public boolean onChildClick(ExpandableListView parent, View v,
	            int groupPosition, int childPosition, long id) {
	    	Intent intent = new Intent(context, TicketReservationActivity.class);
			Bundle bundle = new Bundle();
			String origin = ReachPlacesActivity.this.getIntent().getStringExtra("origin");
			String startDepotCode = ReachPlacesActivity.this.getIntent().getStringExtra("startDepotCode");
			String depotName = ((TextView) v).getText().toString();
			String deportCode = ((TwoLevel) v.getTag()).getCode();
			History history = new History(depotName, deportCode, origin, startDepotCode);
			SharedPreferencesUtils.setParam(context, "reach_places",history);
	    	// 传值
	    	bundle.putString("origin", origin);
	    	bundle.putString("startDepotCode", startDepotCode);
	    	bundle.putString("reach_places", depotName);
			bundle.putString("arrivalDepotCode", deportCode);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
	    	return false;
	    }
	};

	/**
	 * Shared handler for the three tab buttons, the tab3 container and the main body. The three
	 * image views act as per-tab indicators and are looked up on every click.
	 */
	@Override
	public void onClick(View v) {
		ImageView img1 = (ImageView) findViewById(R.id.image1);
		ImageView img2 = (ImageView) findViewById(R.id.image2);
		ImageView img3 = (ImageView) findViewById(R.id.image3);
		switch (v.getId()) {
		case R.id.btnHistoricalChoice:
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			// The message is hidden up front and shown again only by the branch whose tab has no
			// data.
			tvMessage.setVisibility(View.GONE);
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);

			if (historicals != null) {
				lvHistoricalChoice.setVisibility(View.VISIBLE);
				tvMessage.setVisibility(View.GONE);
			} else {
				lvHistoricalChoice.setVisibility(View.GONE);
				tvMessage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btnCity:
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.VISIBLE);
			tab3.setVisibility(View.GONE);
			// Cities that are already loaded are shown again without a new request.
			if (cityQueryAlls != null) {
				listCity1.setVisibility(View.VISIBLE);
				tvMessage.setVisibility(View.GONE);
			} else {
				// cityFirstSearch becomes "no" in onPostExecute whether or not parsing worked. So
				// the city list is fetched at most once: after a failed load, later clicks just
				// show the message.
				if ("Yes".equals(cityFirstSearch)) {
					//热门地市地点查询
					Map<String, Object> paramMap = new HashMap<String, Object>();
					// Only isStation = "true" is sent to the city query.
					paramMap.put("isStation", "true");
					new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/cityQueryAll.action", this, getApplication(), paramMap) {
						protected CustomerProgressDialog dialog;
					    @Override
					    protected void onPreExecute() {
					            super.onPreExecute();
					            // The progress dialog is created here and stopped at the end of
					            // onPostExecute, so it spans the whole request.
					            dialog = CustomerProgressDialog.createDialog(context);
					    		dialog.startProgressDialog();
					    }
						@Override
						public void onResult(String result) {
							try {
								JSONObject jsonObject1 = new JSONObject(result);
								JSONObject json = (JSONObject) jsonObject1.get("values");
								// Expects {"values":{"list":[...]}}, with each element mapped to a
								// CityQueryAll.
								String resultList = json.get("list").toString();
								Gson gson2 = new Gson();
								cityQueryAlls = gson2.fromJson(resultList,
										new TypeToken<List<CityQueryAll>>() {
										}.getType());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void onPostExecute(String result) {
							cityFirstSearch = "no";
							if (cityQueryAlls != null) {
								listCity1.setVisibility(View.VISIBLE);
								tvMessage.setVisibility(View.GONE);
								// StationAdapter builds the expandable groups and children from
								// cityQueryAlls, and childClickListener then reads those children.
								listCity1.setAdapter(new StationAdapter(
										ReachPlacesActivity.this, cityQueryAlls));
							} else {
								listCity1.setVisibility(View.GONE);
								tvMessage.setVisibility(View.VISIBLE);
							}
							dialog.stopProgressDialog();
						}
					}.execute();
				} else {
					listCity1.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Only switches the visible tab. Searching happens through text changes or a click on
		// tab3.
		case R.id.btnStation:
			img1.setVisibility(View.GONE);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.VISIBLE);
			break;
		// An explicit search with the trimmed field text, which also hides the keyboard through
		// siteSearch.
		case R.id.tab3:
			tvMessage.setVisibility(View.GONE);
			String siteName = searchEditText.getText().toString().trim();
			siteSearch(siteName);
			break;
		case R.id.layout_main_body:
			// 空白点击隐藏键盘
			View view = this.getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// The empty branch keeps current results while the field has non-blank text; otherwise
			// the list is cleared and hidden.
			if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString())
					&& searchEditText.getText().toString().trim().length() != 0) {
			} else {
				listStation.setAdapter(new ListStationAdapter(context,
						new ArrayList<Tdepot>()));
				listStation.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Runs the same depot-name query as the text watcher but shows a progress dialog and hides the
	 * keyboard first. Blank names clear the list without any request.
	 */
	private void siteSearch(String siteName) {
		// 隐藏键盘
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		if (siteName != null && !"".equals(siteName) && siteName.length() != 0) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("InputStr", siteName);
			paramMap.put("type", "2");
			paramMap.put("startCode", this.getIntent()
					.getStringExtra("startDepotCode").toString());
			new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/depotQueryByName.action", this, getApplication(),
					paramMap) {
				protected CustomerProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}

				@Override
				public void onResult(String result) {
					// As in the text watcher, starting from an empty list means a parse failure
					// hides the list instead of showing old rows.
					tdepots = new ArrayList<Tdepot>();
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						JSONObject jsonObject2 = (JSONObject) jsonObject1
								.get("values");
						String resultJson = jsonObject2.get("resultList").toString();
						Gson gson2 = new Gson();
						tdepots = gson2.fromJson(resultJson, new TypeToken<List<Tdepot>>(){}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// The dialog is stopped before the list is updated, so it closes whatever the
					// result.
					dialog.stopProgressDialog();
					if (tdepots != null) {
						if (tdepots.size() > 0) {
							listStation.setVisibility(View.VISIBLE);
							listStation.setAdapter(new ListStationAdapter(
									context, tdepots));
							// 点击事件
							listStation
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											String origin = ReachPlacesActivity.this
													.getIntent()
													.getStringExtra("origin");
											String startDepotCode = ReachPlacesActivity.this
													.getIntent()
													.getStringExtra(
															"startDepotCode");
											String depotName = ((Tdepot) parent.getItemAtPosition(
													position)).getDepotName();
											String depotCode = ((Tdepot) parent.getItemAtPosition(
													position)).getDepotCode();
											Bundle bundle = new Bundle();
											// The History is built with the same four values the
											// reservation screen receives below.
											History history = new History(depotName, depotCode, origin, startDepotCode);
											SharedPreferencesUtils.setParam(
													context, "reach_places",
													history);
											// 传值到 TicketReservationActivity
											bundle.putString("origin", origin);
											bundle.putString("startDepotCode",
													startDepotCode);
											bundle.putString("reach_places",
													depotName);
											bundle.putString("arrivalDepotCode", depotCode);
											openActivity(
													TicketReservationActivity.class,
													bundle);
											// This screen is closed once the reservation screen
											// has been opened.
											finish();
										}
									});
						} else {
							listStation.setVisibility(View.GONE);
						}
					}
				};
			}.execute();
		} else {
			listStation.setAdapter(new ListStationAdapter(context,
					new ArrayList<Tdepot>()));
			listStation.setVisibility(View.GONE);
		}
	}

	/**
	 * Only delegates, so the back key does not go through onClickReturn and sets no result here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns RESULT_CANCELED with "reach_places" set to "请选择" in the result data, then closes.
	 */
	private void onClickReturn() {
		Intent data = new Intent();
		data.putExtra("reach_places", "请选择");
		setResult(RESULT_CANCELED, data);
		finish();
	}
	
	/**
	 * Bottom-bar navigation. Home and ticket booking open directly, while orders and the personal
	 * centre need a logged-in MyApplication.user.
	 */
	private class CenterOnClickListener implements View.OnClickListener{
		public CenterOnClickListener(){
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.etHome:
				openActivity(MainActivity.class);
				break;
			case R.id.etCpyd:
				// Opens TicketReservationActivity with no extras and does not finish this screen.
				openActivity(TicketReservationActivity.class);	
				break;
			case R.id.etMyOrder:
				// Without a user, LoginActivity receives the target class name under "goto" in
				// place of the order screen.
				if(MyApplication.user!=null){
					openActivity(MyOrderActivity.class);	
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.MyOrderActivity");
					openActivity(LoginActivity.class,bundle);
				}
				break;
			case R.id.etCenter:
				// Same login rule as the orders entry, with PersonalCenterActivity as the target.
				if(MyApplication.user!=null){
					openActivity(PersonalCenterActivity.class);	
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.PersonalCenterActivity");
					openActivity(LoginActivity.class,bundle);
				}
				break;
			}
		}
		
	}
}
