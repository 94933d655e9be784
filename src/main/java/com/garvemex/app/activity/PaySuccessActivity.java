/*
 * Shows the result of a ticket payment by polling the order-detail service for the order named by
 * the "orderId" extra of the launching intent. onCreate binds the views, shows a progress dialog
 * and posts a runnable two seconds later. Each run increments num, sends an XHttp request and
 * parses the order in onResult. onPostExecute then either posts the runnable again after two
 * seconds, or fills the views and stops the dialog. The order state codes 001003, 001004 and
 * 001007 end polling, and a warning ends it from the fifth run on. The back key and the top-bar
 * button reopen MainActivity, four bottom tabs open other screens, and onDestroy removes any
 * queued run.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvemex.app.R;
import com.garvemex.app.bean.TOrder;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity  extends BaseActivity implements View.OnClickListener{

	private Context context;//上下文对象
	private CustomerProgressDialog loadingDialog = null;
	private Button topbar;//坐上角按钮
	private TextView tvTips, title, tvOrderNO, textView1, textView2, textView5, textView6, textView7, textView8;
	
	private LinearLayout linearLayout1,linearLayout2;
	private LinearLayout etHome,etCpyd,etMyOrder,etCenter;//需要点击切换的布局
	/**
	 * Raised at the start of each run, before the request is sent, so the first response is
	 * handled with num 1 and the fifth with num 5.
	 */
	private int num = 0;//查询订单状态的次数
	/**
	 * Last order state fetched; it is only read inside onPostExecute, right after being set.
	 */
	private String state;//订单状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		context = PaySuccessActivity.this;
		// The dialog stays up until a final state or a give-up branch calls stopProgressDialog.
		loadingDialog = CustomerProgressDialog.createDialog(context);
		loadingDialog.startProgressDialog();
		
		findViewByIds();
		setOnListeners();
		// Views and listeners are bound before the first post because every response handler
		// writes to those views.
		handler.postDelayed(runnable, 2000);	
	}

	/**
	 * Built while the activity is constructed on the main thread, so the runnable and its reposts
	 * run on that thread's looper.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			num = ++num;
			Map<String,Object> paramMap = new HashMap<String, Object>();
			// Read again on every run from the intent that started the activity.
			String orderId = getIntent().getStringExtra("orderId");
			paramMap.put("orderId", orderId);
			new XHttp("https://www.ticket-app.example/com/yxd/pris/openapi/orderDetail.action",PaySuccessActivity.this,getApplication(),paramMap) {

				// Held per request; it stays null unless onResult parses the reply, which sends
				// onPostExecute to the retry or give-up branch.
				private TOrder order;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						// Reads the order from values.result.order. A missing key, or a result that
						// is no object (the session ended), throws JSONException, which leaves order unset.
						JSONObject object = (JSONObject) obj.get("values");
						JSONObject jsonObject = object.getJSONObject("result");
						String data = jsonObject.get("order").toString();
						Gson gson = new Gson();
						order = gson.fromJson(data, TOrder.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				protected void onPostExecute(String result) {
					// Example: on run 3 with state 001002 (not final) the first test fails, and so
					// does the final-state test, so the runnable is posted again. On run 5 with
					// state 001003 the first test fails on the state check and the success view is
					// shown.
					if (order != null) {
						state = order.getOrderState();
						// On the fifth result the warning is shown unless the state is final, and
						// nothing is reposted. With 2-second gaps this is at least 10 seconds
						// after opening.
						if (num>=5 && !"001003".equals(state) && !"001004".equals(state) && !"001007".equals(state)) {
							loadingDialog.stopProgressDialog();
							title.setText("未获取到交易号！");
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.GONE);
							tvTips.setText(Html.fromHtml("警告：<FONT COLOR='#FF0000'>当前网络不稳定，未获取到支付信息，请稍后查询订单状态，如果一直未有购票成功信息，请拨打客服电话：0755-4000000000</FONT>"));
							textView5.setText(order.getClassCode());
							textView6.setText(order.getStartStation()+" - "+ order.getArriveStation());
							textView7.setText(order.getDepartTime());
							textView8.setText(order.getOrderMoney());
							tvOrderNO.setText(order.getOrderNo());
						} else {
							if ("001003".equals(state) || "001004".equals(state) || "001007".equals(state)){
								// Clears any queued run so that no poll follows a final state.
								handler.removeCallbacks(runnable);
								if ("001007".equals(state)){
									title.setText("等待出票");
									linearLayout1.setVisibility(View.GONE);
									linearLayout2.setVisibility(View.GONE);
									tvTips.setText(Html.fromHtml("友情提示:<FONT COLOR='#FFA500'>您已支付成功，等待出票确认中！如果在10分钟内该订单还未出票，请及时联系客服热线：0755-4000000000</FONT>"));
								} else if("001003".equals(state)){
									title.setText("购票成功");
									tvTips.setText(Html.fromHtml("友情提示:<FONT COLOR='#FFA500'>请及时查收短信，如未收到及时联系客服：0755-4000000000</FONT>"));
									textView1.setText(order.getTakeTicketNo());
									textView2.setText(order.getTakfPw());
								} else {
									// A null or empty remark gets the general refund tip, and a
									// remark containing the timeout text gets the timeout tip. Any
									// other remark leaves the tip text the layout had.
									if (order.getRemark()==null||"".equals(order.getRemark())){
										tvTips.setText(Html.fromHtml("友情提示:<FONT COLOR='#FFA500'>您已支付成功，但购票失败！购票钱款将在7个工作日内返还回您的卡中，该期间请注意查收，谢谢！详情请联系客服热线：0755-4000000000</FONT>"));
									} else if (order.getRemark().contains("订单超时支付")) {							
										tvTips.setText(Html.fromHtml("友情提示:<FONT COLOR='#FFA500'>订单支付超时，购票失败！购票钱款将在7个工作日内返还回您的卡中，该期间请注意查收，谢谢！详情请联系客服热线：0755-4000000000</FONT>"));
									}
									linearLayout1.setVisibility(View.GONE);
									linearLayout2.setVisibility(View.GONE);
									title.setText("购票失败");
								}
								// Trip details are filled for all three final states; the pickup
								// number and password are set only for the success state.
								textView5.setText(order.getClassCode());
								textView6.setText(order.getStartStation()+" - "+ order.getArriveStation());
								textView7.setText(order.getDepartTime());
								textView8.setText(order.getOrderMoney());
								tvOrderNO.setText(order.getOrderNo());
								loadingDialog.stopProgressDialog();
							} else {
								// 订单状态尚未确定，2秒后再次执行这个runnable，继续轮询订单状态
								handler.postDelayed(runnable, 2000);
							}
						}
					} else if (num < 5) {
						// 未取到订单（返回出错），同样2秒后再查
						handler.postDelayed(runnable, 2000);
					} else {
						// Reached from the fifth run on when no order could be parsed; with no
						// order there are no trip details to fill, so only the title and warning
						// change.
						loadingDialog.stopProgressDialog();
						title.setText("未获取到交易号！");
						linearLayout1.setVisibility(View.GONE);
						linearLayout2.setVisibility(View.GONE);
						tvTips.setText(Html.fromHtml("警告：<FONT COLOR='#FF0000'>当前网络不稳定，未获取到支付信息，请稍后查询订单状态，如果一直未有购票成功信息，请拨打客服电话：0755-4000000000</FONT>"));
					}
				}
				
			}.execute();
		}
	};	
	
	/** 找到这个Activity上面的各个控件 */
	@Override
	protected void findViewByIds() {
		topbar = (Button) this.findViewById(R.id.topbar);
		tvTips = (TextView) this.findViewById(R.id.tvTips);
		title = (TextView) this.findViewById(R.id.title);
		tvOrderNO = (TextView) this.findViewById(R.id.tvOrderNO);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		textView5 = (TextView) this.findViewById(R.id.textView5);
		textView6 = (TextView) this.findViewById(R.id.textView6);
		textView7 = (TextView) this.findViewById(R.id.textView7);
		textView8 = (TextView) this.findViewById(R.id.textView8);
		etHome = (LinearLayout) this.findViewById(R.id.etHome);
		etCpyd = (LinearLayout) this.findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) this.findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) this.findViewById(R.id.etCenter);
		linearLayout1 = (LinearLayout) this.findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) this.findViewById(R.id.linearLayout2);
	}

	@Override
	protected void setOnListeners() {
		// Returns to MainActivity and finishes this screen, so going back does not return to the
		// result page.
		topbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MainActivity.class);
				finish();
			}
		});
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
	}
	
	/**
	 * One class serves all four bottom tabs and picks the target screen by view id. Unlike the
	 * top-bar button, it does not finish this activity.
	 */
	private class CenterOnClickListener implements OnClickListener {
		public CenterOnClickListener() {}
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.etHome:
				openActivity(FirstPageActivity.class);
				break;
			case R.id.etCpyd:
				openActivity(TicketReservationActivity.class);
				break;
			case R.id.etMyOrder:
				openActivity(MyOrderActivity.class);
				break;
			case R.id.etCenter:
				openActivity(PersonalCenterActivity.class);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按back键返回主页
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A repeat count of 0 means only the first press acts, so holding the key does not
			// open MainActivity again and again.
			openActivity(MainActivity.class);
			finish();
			return true;
		}
		// Keys other than a first back press keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 界面销毁时取消待执行的订单查询
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
