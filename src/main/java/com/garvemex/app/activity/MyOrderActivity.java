/*
 * Order list screen: on creation it posts a query to the order query endpoint with date and state
 * filters read from the launching Intent, defaulting the range to today, and shows the returned
 * orders in a ListView or an empty-list message. The date and amount buttons flip a sort direction
 * field and repeat the same query with sortName and sortOrder added. Tapping a row posts that
 * order's id to the detail endpoint and forwards the detail fields as strings to
 * DetailOrderActivity. Each request is an anonymous XHttp whose onResult stores parsed JSON in a
 * field that its onPostExecute reads afterwards.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.R;
import com.garvemex.app.adapter.OrderListAdapter;
import com.garvemex.app.bean.OrderListModel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.TimeUtils;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private Button topbar, btn1, btn2, btn3;// 切换进入原生界面
	private LinearLayout etHome;// 首页
	private LinearLayout etCpyd;// 车票预定
	private LinearLayout etMyOrder;// 我的订单
	private LinearLayout etCenter;// 个人中心
	private ImageView img1, img2, img3, flagline1,flagline2,flagline3;// 变换图片
	private ListView listView1;// 订单列表
	private TextView tvMessage;// 如果订单列表为空时提示
	/**
	 * Date sort direction, flipped between "0" and "1" on each btn1 tap before being sent as
	 * sortOrder; it starts at "0", so the first tap sends "1".
	 */
	private String sortDate = "0";// 点击订购日期排序参数
	/**
	 * Amount sort direction, flipped the same way by btn3; it starts at "1", so the first tap
	 * sends "0".
	 */
	private String sortMoney = "1";// 点击票值金额排序参数
	/**
	 * Set to this activity in onCreate; the anonymous request classes use it to create the
	 * progress dialog and the adapter, and the detail request passes it as its context.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		this.context = this;
		findViewByIds();// 初始化
		setOnListeners();// 绑定监听

	}

	/**
	 * 初始化
	 */
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		listView1 = (ListView) findViewById(R.id.list1);
		etHome = (LinearLayout) findViewById(R.id.etHome);// 首页
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);// 车票预定
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);// 我的订单
		etCenter = (LinearLayout) findViewById(R.id.etCenter);// 个人中心
		flagline1 = (ImageView) findViewById(R.id.flagline1);
		flagline2 = (ImageView) findViewById(R.id.flagline2);
		flagline3 = (ImageView) findViewById(R.id.flagline3);

	}

	/**
	 * 绑定监听
	 */
	protected void setOnListeners() {
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		topbar.setOnClickListener(this);

		// startDate and endDate each fall back to today, formatted with
		// TimeUtils.DATE_FORMAT_DATE, when the Intent lacks them or holds an empty string, so a
		// plain launch sends today as both ends of the range.
		String today = TimeUtils.DATE_FORMAT_DATE.format(new Date());
		Map<String, Object> map = new HashMap<>();
		if(getIntent().getStringExtra("startDate")!=null&&!"".equals(getIntent().getStringExtra("startDate"))){
			map.put("startDate", getIntent().getStringExtra("startDate"));
		}else{
			map.put("startDate", today);
		}
		if(getIntent().getStringExtra("endDate")!=null&&!"".equals(getIntent().getStringExtra("endDate"))){
			map.put("endDate", getIntent().getStringExtra("endDate"));
		}else{
			map.put("endDate", today);
		}
		// dateType and orderState are optional: they go into the map only when present and
		// non-empty, with no default.
		if(getIntent().getStringExtra("dateType")!=null&&!"".equals(getIntent().getStringExtra("dateType"))){
			map.put("dateType", getIntent().getStringExtra("dateType"));
		}
		if(getIntent().getStringExtra("orderState")!=null&&!"".equals(getIntent().getStringExtra("orderState"))){
			map.put("orderState", getIntent().getStringExtra("orderState"));
		}
		// This first query carries no sortName or sortOrder, unlike the queries sent from btn1 and
		// btn3.
		new XHttp("https://www.busticket.example/com/yxd/pris/openapi/orderquery.action",
				MyOrderActivity.this, getApplication(), map) {
			// Created in onPreExecute and stopped at the end of onPostExecute; the field links the
			// two callbacks of this one request.
			protected CustomerProgressDialog dialog;
			String resultListJson;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = CustomerProgressDialog.createDialog(context);
				dialog.startProgressDialog();
			}

			// Takes values.resultList from the response and keeps it as raw JSON text for
			// onPostExecute, which therefore relies on this having run first. If parsing throws,
			// the stack trace is printed and resultListJson stays null.
			@Override
			public void onResult(String result) {
				try {
					JSONObject resultJsonObject = new JSONObject(result);
					JSONObject values = (JSONObject) resultJsonObject.get("values");
					resultListJson = values.get("resultList").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// JSON转换成list
				Gson gson = new Gson();
				// Gson returns null for null input, so a failed parse lands in the else branch and
				// shows tvMessage, the same as an empty list.
				List<OrderListModel> list = gson.fromJson(resultListJson,
						new TypeToken<List<OrderListModel>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					listView1.setAdapter(new OrderListAdapter(context, list));
					// The listener receives the same list the adapter shows, so a tapped position
					// indexes the matching order.
					listView1.setOnItemClickListener(new ItemClickListener(list));
					listView1.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.GONE);
				} else {
					listView1.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
				}
				// Reached after either branch, so the dialog closes whether or not orders came
				// back.
				dialog.stopProgressDialog();
			}
		}.execute();

		etHome.setOnClickListener(this);// 首页
		etCpyd.setOnClickListener(this);// 车票预定
		etMyOrder.setOnClickListener(this);// 我的订单
		etCenter.setOnClickListener(this);// 个人中心
	}

	@Override
	public void onClick(View v) {
		// btn1 and btn3 re-run the order query with a sort, btn2 leaves for QueryOrderActivity,
		// and the remaining ids navigate to other screens.
		switch (v.getId()) {
		case R.id.topbar:
			onClickReturn();
			break;
		case R.id.btn1:// 订车日期
			// The three flagline images mark the selected tab: one is made visible and the other
			// two invisible, here the date tab.
			flagline1.setVisibility(View.VISIBLE);
			flagline2.setVisibility(View.INVISIBLE);
			flagline3.setVisibility(View.INVISIBLE);
			// Toggle: "0" becomes "1" with down_img shown, "1" becomes "0" with myorder_money
			// shown; the new value is the one sent below.
			if (sortDate.equals("0")) {
				sortDate = "1";
				img1.setImageResource(R.drawable.down_img);
			} else {
				sortDate = "0";
				img1.setImageResource(R.drawable.myorder_money);
			}
			String today1 = TimeUtils.DATE_FORMAT_DATE.format(new Date());
			Map<String, Object> map1 = new HashMap<>();
			// sortName "0" goes with the date sort and "1" with the amount sort in the btn3
			// branch; the filters that follow are rebuilt from the Intent exactly as in
			// setOnListeners.
			map1.put("sortName", "0");
			map1.put("sortOrder", sortDate);
			if(getIntent().getStringExtra("startDate")!=null&&!"".equals(getIntent().getStringExtra("startDate"))){
				map1.put("startDate", getIntent().getStringExtra("startDate"));
			}else{
				map1.put("startDate", today1);
			}
			if(getIntent().getStringExtra("endDate")!=null&&!"".equals(getIntent().getStringExtra("endDate"))){
				map1.put("endDate", getIntent().getStringExtra("endDate"));
			}else{
				map1.put("endDate", today1);
			}
			if(getIntent().getStringExtra("dateType")!=null&&!"".equals(getIntent().getStringExtra("dateType"))){
				map1.put("dateType", getIntent().getStringExtra("dateType"));
			}
			if(getIntent().getStringExtra("orderState")!=null&&!"".equals(getIntent().getStringExtra("orderState"))){
				map1.put("orderState", getIntent().getStringExtra("orderState"));
			}
			// Same handling as the first query: onResult keeps resultList, onPostExecute fills the
			// list or shows tvMessage and stops the dialog.
			new XHttp("https://www.busticket.example/com/yxd/pris/openapi/orderquery.action",
					MyOrderActivity.this, getApplication(), map1) {
				protected CustomerProgressDialog dialog;
				String resultListJson;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject resultJsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) resultJsonObject.get("values");
						resultListJson = values.get("resultList").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// JSON转换成list
					Gson gson = new Gson();
					List<OrderListModel> list = gson.fromJson(resultListJson,
							new TypeToken<List<OrderListModel>>() {
							}.getType());

					if (list != null && list.size() > 0) {
						listView1.setAdapter(new OrderListAdapter(getApplicationContext(), list));
						listView1.setOnItemClickListener(new ItemClickListener(list));
						listView1.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.GONE);
					} else {
						listView1.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
					}
					dialog.stopProgressDialog();
				}
			}.execute();

			break;
		case R.id.btn2:// 订车单号
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.VISIBLE);
			flagline3.setVisibility(View.INVISIBLE);
			// No query here; the branch only marks its tab and opens QueryOrderActivity.
			openActivity(QueryOrderActivity.class);
			break;
		case R.id.btn3:// 订单金额
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.INVISIBLE);
			flagline3.setVisibility(View.VISIBLE);
			// With sortMoney starting at "1", the first tap sets "0", shows myorder_money and
			// sends sortOrder "0"; the next tap sends "1" with down_img.
			if (sortMoney.equals("0")) {
				sortMoney = "1";
				img3.setImageResource(R.drawable.down_img);
			} else {
				sortMoney = "0";
				img3.setImageResource(R.drawable.myorder_money);
			}
			String today2 = TimeUtils.DATE_FORMAT_DATE.format(new Date());
			Map<String, Object> map2 = new HashMap<>();
			// sortName "1" selects the amount sort; the remaining filters again come from the
			// Intent with today as the default range.
			map2.put("sortName", "1");
			map2.put("sortOrder", sortMoney);
			if(getIntent().getStringExtra("startDate")!=null&&!"".equals(getIntent().getStringExtra("startDate"))){
				map2.put("startDate", getIntent().getStringExtra("startDate"));
			}else{
				map2.put("startDate", today2);
			}
			if(getIntent().getStringExtra("endDate")!=null&&!"".equals(getIntent().getStringExtra("endDate"))){
				map2.put("endDate", getIntent().getStringExtra("endDate"));
			}else{
				map2.put("endDate", today2);
			}
			if(getIntent().getStringExtra("dateType")!=null&&!"".equals(getIntent().getStringExtra("dateType"))){
				map2.put("dateType", getIntent().getStringExtra("dateType"));
			}
			if(getIntent().getStringExtra("orderState")!=null&&!"".equals(getIntent().getStringExtra("orderState"))){
				map2.put("orderState", getIntent().getStringExtra("orderState"));
			}
			new XHttp("https://www.busticket.example/com/yxd/pris/openapi/orderquery.action",
					MyOrderActivity.this, getApplication(), map2) {
				protected CustomerProgressDialog dialog;
				String resultListJson;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject resultJsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) resultJsonObject.get("values");
						resultListJson = values.get("resultList").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// JSON转换成list
					Gson gson = new Gson();
					List<OrderListModel> list = gson.fromJson(resultListJson,
							new TypeToken<List<OrderListModel>>() {
							}.getType());

					if (list != null && list.size() > 0) {
						listView1.setAdapter(new OrderListAdapter(getApplicationContext(), list));
						listView1.setOnItemClickListener(new ItemClickListener(list));
						listView1.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.GONE);
					} else {
						listView1.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
					}
					dialog.stopProgressDialog();
				}
			}.execute();

			break;
		case R.id.etHome:// 回到首页
			openActivity(FirstPageActivity.class);
			break;
		case R.id.etCpyd:// 车票预定
			openActivity(TicketReservationActivity.class);
			break;
		case R.id.etMyOrder:// 我的订单
			// Opens another MyOrderActivity without extras, so that instance uses today for both
			// dates and sends no dateType or orderState.
			openActivity(MyOrderActivity.class);
			break;
		case R.id.etCenter:// 个人中心
			openActivity(PersonalCenterActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * 点击订单详情事件
	 *
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * List of the orders on display; positions passed to onItemClick index straight into it.
		 */
		private List<OrderListModel> data;

		public ItemClickListener(List<OrderListModel> data) {
			this.data = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Map<String, Object> map = new HashMap<>();
			// Only the tapped row's order id is sent; every field shown next comes from the detail
			// response.
			map.put("orderId", data.get(position).getORDER_ID());

			new XHttp("https://www.busticket.example/com/yxd/pris/openapi/orderDetail.action",
					MyOrderActivity.this.context, getApplication(), map) {
				String orderInfoList;
				JSONObject order;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				// Reads values.result, then its order object and orderInfoList as text; if a key
				// is missing the stack trace is printed and fields assigned before the failure
				// keep their values.
				@Override
				public void onResult(String result) {
					try {
						JSONObject resultJsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) resultJsonObject.get("values");
						JSONObject resultJson = values.getJSONObject("result");
						order = (JSONObject) resultJson.get("order");
						orderInfoList = resultJson.get("orderInfoList").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (order != null && !"".equals(order)) {
							Bundle bundle = new Bundle();
							// Each value is read with get, which throws JSONException for a
							// missing key; the catch below then prints it and DetailOrderActivity
							// is not opened. Stations are joined as start-arrive, e.g.
							// startStation A and arriveStation B give "A-B".
							bundle.putString("etOrderId", order.get("orderId").toString());// 订单id
							bundle.putString("etOrderNo", order.get("orderNo").toString());// 订单单号
							bundle.putString("etStation",
									order.get("startStation").toString() + "-" + order.get("arriveStation").toString());// 站站
							bundle.putString("etCarNo", order.get("classCode").toString());// 车次号
							bundle.putString("etDate", order.get("departTime").toString());// 发车时间
							bundle.putString("etOrderDate", order.get("orderTime").toString());// 订车日期
							bundle.putString("etOrderMoney", order.get("orderMoney").toString());// 订单金额
							bundle.putString("etTicketMoney", order.get("orderTicketMoney").toString());// 票值金额
							bundle.putString("etCyxMoney", order.get("orderInsMoney").toString());// 保险金额
							bundle.putString("etPayState",order.get("payState").toString());//支付状态
							bundle.putString("etOrderState", order.get("orderState").toString());// 订单状态
							bundle.putString("etGetNo", order.get("takeTicketNo").toString());// 取票号
							bundle.putString("etGetPwd", order.get("takfPw").toString());// 取票密码
							bundle.putString("serviceFee", order.get("serviceFee").toString());// 服务费
							// Passed on as the raw JSON text that onResult read from
							// orderInfoList.
							bundle.putString("orderInfoList",orderInfoList);//订单信息列表
							openActivity(DetailOrderActivity.class, bundle);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
	}

	/**
	 * 实体返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first sets the cancelled result and finishes through onClickReturn, then
		// still passes the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickReturn();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击返回方法
	 */
	private void onClickReturn() {
		// Hands RESULT_CANCELED with an origin extra back to the caller and closes this screen;
		// topbar taps and the back key both come through here.
		Intent intent = new Intent();
		intent.putExtra("origin", "请选择");
		/** 调用setResult方法表示我将Intent对象返回给之前的那个Activity */
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
