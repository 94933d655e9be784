/*
 * Shows a bus-ticket order that is waiting for payment. onCreate binds the views, sets the click
 * listeners and reads the trip details and an order JSON from the intent, then asks the server for
 * the order by its number. The reply fills in the amounts, the order id and one expandable row per
 * passenger. It also starts a one-second Timer whose task posts to the handler, which counts
 * minute and second down and redraws the time-limit text. The top bar, the pay button, a
 * successful cancel and onDestroy each cancel the shared timer fields.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvemex.app.R;
import com.garvemex.app.adapter.OrdermentAdapter;
import com.garvemex.app.adapter.PaymentAdapter;
import com.garvemex.app.bean.OrderInfo;
import com.garvemex.app.bean.PayResultOrderModel;
import com.garvemex.app.bean.TOrderInfo;
import com.garvemex.app.bean.TOrderPassenger;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.uppayplugin.APKActivity;
import com.garvemex.app.widget.CustomerProgressDialog;
import com.garvemex.app.widget.PopupWindowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener{
	private EditText etUserName;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private Button btnPayment;
	private Button btnCalOrder;
	private Button topbar;
	private TextView tvOrderAmount;
	private PaymentAdapter adapter;
	private OrdermentAdapter ordermentAdapter;
	private ExpandableListView elvCustomerInfo;
	private TextView tvSite;// 线路
	private TextView tvShift;// 班次
	private TextView tvDate;// 发车日期
	private TextView tvTicketAmount;
	private TextView tvInsuranceAmount;
	private TextView tvTimeLimit;// 支付限时
	private TextView tvOrderNo;// 订单号
	private Context context;
	
	/**
	 * One group map per passenger under key "TicketInfo", and at the same index in childData a
	 * list holding one map with Seat, Price, IsChildren, TicketType and PInsurance; both adapters
	 * read these lists.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	
	private String resultStr;
	private OrderInfo orderInfo;
	private String orderId;
	private List<TOrderPassenger> passengers;
	
    /**
     * Remaining pay time split into whole minutes and leftover seconds, set from the server reply
     * and decremented once per tick by the handler.
     */
    private int second;
    private int minute;
    private TimerTask timerTask;
    private Timer timer;
    private String overTime;
	/**
	 * findViewByIds must run before setOnListeners and initData, because both use the view fields
	 * it assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		context = PaymentActivity.this;
		findViewByIds();
		setOnListeners();
		initData();
	}
	
	private void initData() {
		String orderInfoStr = getIntent().getStringExtra("orderInfoStr");
		String startDepotName = getIntent().getStringExtra("startDepotName");
		String arrivalDepotName = getIntent().getStringExtra("arrivalDepotName");
		String bcbh = getIntent().getStringExtra("bcbh");
		String fcrq = getIntent().getStringExtra("fcrq");
		String fcsk = getIntent().getStringExtra("fcsk");
		// The order parsed from the intent only supplies the first total and the order number; the
		// server reply later overwrites the amount at the payment-total view.
		orderInfo = new Gson().fromJson(orderInfoStr, OrderInfo.class);
		tvOrderAmount.setText(orderInfo.getTotalMoney());
		// The order number is both displayed and sent as orderNo in the query below.
		String ddh = (String) orderInfo.getOrderMap().get("ddh");
		tvOrderNo.setText(ddh);
		tvSite.setText(startDepotName+"-"+arrivalDepotName);
		tvShift.setText(bcbh);
		tvDate.setText(fcrq+" "+fcsk);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderNo", ddh);
		// onResult keeps the extracted JSON string in a field so that onPostExecute can turn it
		// into a model and update the views.
		new XHttp("https://www.busticket.example/com/yxd/pris/openapi/queryOrderByNo.action", this, getApplication(), paramMap) {
			
			private String orderInfoPreviewModel;
			protected CustomerProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = CustomerProgressDialog.createDialog(context);
				dialog.startProgressDialog();
			}

			@Override
			public void onResult(String json) {
			    try {
					JSONObject jsonObj = new JSONObject(json);
					// Expects a reply shaped like {"values":{"orderInfoPreviewModel":...}}; on a
					// JSONException the field stays null.
					JSONObject jsonObj2 = (JSONObject) jsonObj.get("values");
					orderInfoPreviewModel = jsonObj2.get("orderInfoPreviewModel").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onPostExecute(String result) {
				dialog.stopProgressDialog();
				// A null string gives a null model from Gson, so the early return below leaves the
				// list empty and starts no timer, after the progress dialog is already closed.
				PayResultOrderModel orderModel = new Gson().fromJson(orderInfoPreviewModel, PayResultOrderModel.class);
				if (orderModel != null && "1".equals(orderModel.getIsNewUser())) {
					String hintString = "已享受新用户优惠，购票即送 5元保险！";
					PopupWindowDialog dialog = new PopupWindowDialog(PaymentActivity.this, R.layout.hint_dialog, R.id.pop_layout, hintString);
		            dialog.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER,0, 0);
				}
				if(orderModel==null||"".equals(orderModel)){
					return;
				}
				
				
				// remainTime is given in milliseconds
				String remainTime = orderModel.getRemainTime();
				// remainTime is milliseconds as an integer string, e.g. "754000" gives
				// 754000/60000 = 12 minutes and 754000 % 60000 = 34000, /1000 = 34 seconds;
				// non-numeric text makes Integer.valueOf throw.
				minute = Integer.valueOf(remainTime)/60000;
				second = Integer.valueOf(remainTime) % 60000 / 1000;
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				};

				timer = new Timer();
				// First run is immediate, then every 1000 ms. The task runs on the Timer thread,
				// so it only posts a message and the handler changes the views.
				timer.schedule(timerTask, 0, 1000);
				tvOrderAmount.setText(orderModel.getOrder().getOrderMoney());
				tvTicketAmount.setText(orderModel.getOrder().getOrderTicketMoney());
				tvInsuranceAmount.setText(orderModel.getOrder().getOrderInsMoney());
				orderId = orderModel.getOrder().getOrderId();
				// Each passenger adds exactly one group and one single-entry child list, keeping
				// the two lists index-aligned.
				for (TOrderInfo p : orderModel.getOrderInfoList()) {
					Map<String, String> mapGroup = new HashMap<String, String>();
					groupData.add(mapGroup);
					mapGroup.put("TicketInfo", p.getPsgName() + "(" + p.getIdCode() + ")");
					List<Map<String, String>> listChild = new ArrayList<Map<String, String>>();
					Map<String, String> mapChild = new HashMap<String, String>();
					listChild.add(mapChild);
					mapChild.put("Seat", p.getSeatCode());
					mapChild.put("Price", p.getPrice());
					// Any flag value other than "0" is shown as travelling with a child.
					if(p.getPsgBabyFlag().equals("0")){
						mapChild.put("IsChildren", "不携童");
					}else{
						mapChild.put("IsChildren", "携童");
					}
					// "0" is a full ticket, "1" a half ticket, and every other value, including
					// null, a student ticket.
					if("0".equals(p.getTicketType())){
						mapChild.put("TicketType", "全票");
					}else if ("1".equals(p.getTicketType())) {
						mapChild.put("TicketType", "半票");
					}else{
						mapChild.put("TicketType", "学生票");
					}
					// An empty insurance price is shown as "0元".
					mapChild.put("PInsurance", ("".equals(p.getInsPrice())?"0":p.getInsPrice()) + "元");
					childData.add(listChild);
				}
				// Replaces the PaymentAdapter set in findViewByIds with an OrdermentAdapter over
				// the same lists, now filled.
				ordermentAdapter = new OrdermentAdapter(context, groupData, childData);
				elvCustomerInfo.setAdapter(ordermentAdapter);
			}
		}.execute();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName  = (EditText) findViewById(R.id.etUserName);
		etPassword  = (EditText) findViewById(R.id.etPassword);
		etPasswordAgain  = (EditText) findViewById(R.id.etPasswordAgain);
		btnPayment  = (Button) findViewById(R.id.btnPayment);
		btnCalOrder  = (Button) findViewById(R.id.btnCalOrder);
		tvSite  = (TextView) findViewById(R.id.tvSite);
		tvShift  = (TextView) findViewById(R.id.tvShift);
		tvDate  = (TextView) findViewById(R.id.tvDate);
		tvOrderAmount  = (TextView) findViewById(R.id.tvOrderAmount);
		tvTicketAmount  = (TextView) findViewById(R.id.tvTicketAmount);
		tvInsuranceAmount  = (TextView) findViewById(R.id.tvInsuranceAmount);
		tvTimeLimit = (TextView) findViewById(R.id.tvTimeLimit);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		elvCustomerInfo = (ExpandableListView) findViewById(R.id.elvCustomerInfo);
		// At this point groupData and childData are still empty, so the list starts blank.
		adapter = new PaymentAdapter(this, groupData, childData);
		elvCustomerInfo.setAdapter(adapter);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btnPayment.setOnClickListener(this);
		btnCalOrder.setOnClickListener(this);
		// Runs before initData and before any reply, so minute and second are still 0 here and the
		// text reads 0分0秒 until the first tick.
		String source = "付款时限:请在"  
                + " <FONT COLOR='#FFA500'>" + minute + "</FONT>分" 
                + "<FONT COLOR='#FFA500'>" + second + "</FONT>" + " 秒 内完成支付,否则"
                + "系统将自动作废订单!";  
		tvTimeLimit.setText(Html.fromHtml(source));  
	}

	@Override
	public void onClick(View v) {
		// The top bar and pay branches stop the countdown before leaving, so no tick reaches the
		// handler for a finished screen.
		switch (v.getId()) {
		case R.id.topbar:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			openActivity(MainActivity.class);
			finish();
			break;
		case R.id.btnPayment:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			Bundle bundle = new Bundle();
			bundle.putString("Site", tvSite.getText().toString());
			bundle.putString("OrderAmount", tvOrderAmount.getText().toString());
			// orderId is null if the order query failed or has not returned yet.
			bundle.putString("orderId", orderId);
			bundle.putString("orderNo", tvOrderNo.getText().toString());
			openActivity(APKActivity.class,bundle);
			finish();
			break;
		case R.id.btnCalOrder:
			dialog();
			break;
		}
	}
	
	/**
	 * Asks for confirmation; only the positive button sends the cancel request, keyed by orderId.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定取消订单吗？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("orderId", orderId);
				new XHttp("https://www.busticket.example/com/yxd/pris/openapi/orderCancel.action", context, getApplication(), paramMap) {

					private String info;

					@Override
					public void onResult(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject jsonObj2 = (JSONObject) jsonObj.get("values");
							// The server's values.result is either "success" or a message to show.
							info = jsonObj2.get("result").toString();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onPostExecute(String result) {
						// On success the timer stops and the reservation screen opens, without
						// calling finish; any other non-empty result is shown as a toast, and a
						// failed parse (null) shows nothing.
						if ("success".equals(info)) {
							Toast.makeText(PaymentActivity.this, "取消订单成功!", Toast.LENGTH_SHORT).show();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (timerTask != null) {
								timerTask = null;
							}
							openActivity(TicketReservationActivity.class);
						} else if (info != null && !"".equals(info)) {
							Toast.makeText(PaymentActivity.this, info, Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();

			}
		});
		// Negative button only closes the dialog and leaves the order and timer as they are.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}
	
	/**
	 * Each tick first checks for 0:00, then decrements. Example: 1:00 becomes 0:59 (second reset
	 * to 59, minute down), and 0:01 becomes 0:00, shown as 00分00秒. The next tick clears the text
	 * and cancels the timer. Values below 10 get a "0" prefix in the markup.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	if (minute==0) {
				if (second==0) {
					tvTimeLimit.setText("");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
				}else {
					second--;
					if (second<10) {
						// Here 0+second is concatenated onto a string, so it yields text like
						// "07", not a sum.
						String source = "付款时限:请在"
                            + " <FONT COLOR='#FFA500'>0" + minute + "</FONT>分"
                            + "<FONT COLOR='#FFA500'>" + 0+second + "</FONT> 秒" + " 内完成支付,否则"
                            + "系统将自动作废订单!";
						tvTimeLimit.setText(Html.fromHtml(source));
					} else {
						String source = "付款时限:请在"
								+ " <FONT COLOR='#FFA500'>0" + minute + "</FONT>分"
								+ "<FONT COLOR='#FFA500'>" + second + "</FONT> 秒" + " 内完成支付,否则"
								+ "系统将自动作废订单!";
						tvTimeLimit.setText(Html.fromHtml(source));
					}
				}
			}else{
				if (second==0) {
					// After a minute rollover second is always 59, so only the minute needs
					// padding.
					second = 59;
					minute--;
					if (minute<10) {
						String source = "付款时限:请在"
								+ " <FONT COLOR='#FFA500'>0" + minute + "</FONT>分"
								+ "<FONT COLOR='#FFA500'>" + second + "</FONT> 秒" + " 内完成支付,否则"
								+ "系统将自动作废订单!";
						tvTimeLimit.setText(Html.fromHtml(source));
					} else {
						String source = "付款时限:请在"
								+ " <FONT COLOR='#FFA500'>" + minute + "</FONT>分"
								+ "<FONT COLOR='#FFA500'>" + second + "</FONT> 秒" + " 内完成支付,否则"
								+ "系统将自动作废订单!";
						tvTimeLimit.setText(Html.fromHtml(source));
					}
				}else{
					second--;
					if (second>=10) {
						if (minute >=10) {
							String source = "付款时限:请在"
									+ " <FONT COLOR='#FFA500'>" + minute + "</FONT>分"
									+ "<FONT COLOR='#FFA500'>" + second + "</FONT> 秒" + " 内完成支付,否则"
									+ "系统将自动作废订单!";
							tvTimeLimit.setText(Html.fromHtml(source));
						}else{
							tvTimeLimit.setText("0"+minute+":"+second);
							String source = "付款时限:请在"
									+ " <FONT COLOR='#FFA500'>0" + minute + "</FONT>分"
									+ "<FONT COLOR='#FFA500'>" + second + "</FONT> 秒" + " 内完成支付,否则"
									+ "系统将自动作废订单!";
							tvTimeLimit.setText(Html.fromHtml(source));
						}
					}else{
						if (minute >=10) {
							String source = "付款时限:请在"
									+ " <FONT COLOR='#FFA500'>" + minute + "</FONT>分"
									+ "<FONT COLOR='#FFA500'>0" + second + "</FONT> 秒" + " 内完成支付,否则"
									+ "系统将自动作废订单!";
							tvTimeLimit.setText(Html.fromHtml(source));
						}else{
							String source = "付款时限:请在"
									+ " <FONT COLOR='#FFA500'>0" + minute + "</FONT>分"
									+ "<FONT COLOR='#FFA500'>0" + second + "</FONT> 秒" + " 内完成支付,否则"
									+ "系统将自动作废订单!";
							tvTimeLimit.setText(Html.fromHtml(source));
						}
					}
				}
			}
        };
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press opens MainActivity and consumes the event without finishing this
		// screen, so the countdown keeps running until onDestroy.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			openActivity(MainActivity.class);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// 界面销毁时停止倒计时
		if (timer != null) {
			// cancel stops further scheduled runs, but a tick message already queued on the
			// handler can still be delivered.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
