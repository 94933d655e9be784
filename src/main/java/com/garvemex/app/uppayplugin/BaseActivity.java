/*
 * Shared base for the payment screen. It shows the site and amount taken from the launching
 * intent. When the submit button is pressed, it asks the app server for a UnionPay trade number
 * for the order and passes it to the subclass's doStartUnionPayPlugin. The radio group only sets
 * the flag that the subclass switches on, and that flag starts at 1. orderId is read from the
 * intent at button press and kept in a protected field for the subclass's result handling. getTN
 * and RefundResult build UnionPay request maps from UpmpConfig values and send them through
 * UpmpService.trade.
 */
package com.garvemex.app.uppayplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvemex.app.R;
import com.garvemex.app.activity.MainActivity;
import com.garvemex.app.bean.CacheModel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.uppayplugin.util.UpmpConfig;
import com.garvemex.app.uppayplugin.util.UpmpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity{
	/**
	 * Set in onCreate; the listeners use it to build dialogs and intents.
	 */
	private Context mContext = null;
	private ProgressDialog mLoadingDialog = null;
	
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_VALID = 0;
	/**
	 * Passed unchanged to the plugin as its mode on every start.
	 */
	private String mMode = "00";
	private Button topbar;
	private List<CacheModel> paymentCompanyList;
	private RadioGroup radioGroup;
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private RadioButton zRadioButton;
	private RadioButton wRadioButton;
	private RadioButton yRadioButton;
	protected TextView tvSite;
	protected TextView tvOrderAmount;
	protected String orderId;
	protected String orderAmount;
	/**
	 * Payment-method choice: set to 1 in onCreate and whenever yRadioButton is checked; checking
	 * any other button leaves it unchanged.
	 */
	private int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_pay);
		tvSite = (TextView) findViewById(R.id.tvSite);
		tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
		topbar = (Button) findViewById(R.id.topbar);;
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		yRadioButton = (RadioButton) findViewById(R.id.yRadioButton);
		flag = 1;
		radioGroup.setOnCheckedChangeListener(listener);
		
		Intent i = getIntent();
		String site = i.getStringExtra("Site");
		orderAmount = i.getStringExtra("OrderAmount");
		tvSite.setText(site);
		// The amount is shown with the yuan suffix; a missing extra shows as "null元".
		tvOrderAmount.setText(orderAmount + "元");
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(mClickListener);
		btnSubmit.setTag(0);
		
		// 返回主页
		topbar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Returns to MainActivity and finishes this screen, so pressing Back does not come
				// back here.
				Intent intent = new Intent(mContext,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(final View v) {

			// The loading dialog stays up until onPostExecute dismisses it, whether or not a trade
			// number arrived.
			mLoadingDialog = ProgressDialog.show(mContext, "", "正在转入银行支付页面,请稍候...",
					true);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// Read at press time and stored in the protected field, which the subclass forwards
			// after payment.
			orderId = getIntent().getStringExtra("orderId");
        	paramMap.put("orderId", orderId);
        	System.out.println("BaseActivity-orderId:"+orderId);
        	XHttp xxHttp = new XHttp("https://tickets.example/com/yxd/pris/html5/payment/toUpmp.action", BaseActivity.this, getApplication(), paramMap) {
				@SuppressLint("SimpleDateFormat") @Override
				public void onResult(String json) {
					if(json != null){
						try {
							JSONObject result_json = new JSONObject(json);
							JSONObject  result_values =(JSONObject) result_json.get("values");
							// Stores values.tradeNo in the result field inherited from XHttp; on
							// null JSON or a parse error, result keeps whatever it held.
							result = result_values.get("tradeNo").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				protected void onPostExecute(String json) {
					mLoadingDialog.dismiss();
					String tn = result;
					// A null or empty trade number is treated as a network failure and shows a
					// retry message instead of starting payment.
					if(result != null && !"".equals(result)){
						doStartUnionPayPlugin(BaseActivity.this, tn, mMode,flag);
					}else {
						AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
						builder.setTitle("错误提示");
						builder.setMessage("网络连接失败,请重试!");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								    }
									});
							builder.create().show();
					}
				}
        	};
        	xxHttp.execute();
		}
	};
	
	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.yRadioButton:
				flag = 1;
				break;

			default:
				break;
			}
		}
	};
	
	public abstract void doStartUnionPayPlugin(Activity activity, String tn,
			String mode,int i);

	
	public abstract void updateTextView(TextView tv);

	
	/**
	 * Returns 0 without using its arguments.
	 */
	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

	/**
	 * Builds a purchase request (transType 01, currency code 156) from config values and the given
	 * order fields. UpmpService.trade fills resp and reports whether it is valid. The returned map
	 * always has msg, and has tn only when the response is valid; e.g. a valid reply with tn T
	 * gives tn=T plus the success message, while an invalid one gives only the error message.
	 */
	public Map<String, String> getTN(String orderNumber, String orderAmount,
			String orderTime) {
		Map<String, String> returnResp = new HashMap<String, String>();
		// 请求消费交易流水号
		Map<String, String> req = new HashMap<String, String>();
		req.put("version", UpmpConfig.VERSION);
		req.put("charset", UpmpConfig.CHARSET);
		req.put("transType", "01");
		req.put("merId", UpmpConfig.MER_ID);
		req.put("backEndUrl", UpmpConfig.MER_BACK_END_URL);
		req.put("frontEndUrl", UpmpConfig.MER_FRONT_END_URL);
		req.put("orderDescription", "车票预订");
		req.put("orderTime", orderTime);
		req.put("orderTimeout", "");// 过期时间
		req.put("orderNumber", orderNumber);
		req.put("orderAmount", orderAmount);
		req.put("orderCurrency", "156");
		req.put("reqReserved", "透传信息");

		// merReserved carries this map as encoded by UpmpService.buildReserved.
		Map<String, String> merReservedMap = new HashMap<String, String>();
		merReservedMap.put("test", "test");
		req.put("merReserved",
				UpmpService.buildReserved(merReservedMap));

		Map<String, String> resp = new HashMap<String, String>();
		boolean validResp = UpmpService.trade(req, resp);
		if (validResp) {
			returnResp.put("tn", resp.get("tn"));
			returnResp.put("msg", "成功返回流水号");
		} else {
			returnResp.put("msg", "系统出错");
		}
		return returnResp;
	}

	/**
	 * Uses the same request shape as getTN, but with transType 04, qn as the original trade
	 * number, and no front-end URL or description. The result holds only msg, with refund success
	 * or failure text depending on what trade returns.
	 */
	public Map<String, String> RefundResult(String orderNumber,
			String orderAmount, String orderTime, String qn) {
		Map<String, String> returnResp = new HashMap<String, String>();
		Map<String, String> req = new HashMap<String, String>();
		req.put("version", UpmpConfig.VERSION);
		req.put("charset", UpmpConfig.CHARSET);
		req.put("transType", "04");
		req.put("merId", UpmpConfig.MER_ID);
		req.put("backEndUrl", UpmpConfig.MER_BACK_END_URL);
		req.put("orderTime", orderTime);
		req.put("orderNumber", orderNumber);
		req.put("orderAmount", orderAmount);
		req.put("orderCurrency", "156");
		req.put("qn", qn);// 原流水号
		req.put("reqReserved", "透传信息");

		Map<String, String> merReservedMap = new HashMap<String, String>();
		merReservedMap.put("test", "test");
		req.put("merReserved",
				UpmpService.buildReserved(merReservedMap));

		Map<String, String> resp = new HashMap<String, String>();
		boolean validResp = UpmpService.trade(req, resp);
		if (validResp) {
			returnResp.put("msg", "退款成功");
		} else {
			returnResp.put("msg", "退款失败");
		}
		return returnResp;
	}
}
