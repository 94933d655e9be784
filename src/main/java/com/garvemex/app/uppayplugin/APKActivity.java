/*
 * Launches the UnionPay plugin with the trade number that BaseActivity fetched, then handles the
 * result the plugin sends back. On success it goes straight to PaySuccessActivity. On fail or
 * cancel it shows a dialog first: after that dialog, a failure also opens PaySuccessActivity, and
 * a cancel reloads the order and opens DetailOrderActivity. The msg field carries the result text
 * from onActivityResult into the dialog's click listener, and orderId comes from the superclass,
 * which sets it when the pay button is pressed. The WeChat check methods read mApi, so
 * registerToWeiXin must run before them.
 */
package com.garvemex.app.uppayplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.garvemex.app.activity.DetailOrderActivity;
import com.garvemex.app.activity.PaySuccessActivity;
import com.garvemex.app.network.XHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APKActivity extends BaseActivity {
	
	/**
	 * Set only by registerToWeiXin; both check methods dereference it, so they must not be called
	 * before registration.
	 */
	private IWXAPI mApi;
	/**
	 * Holds the latest result text. The dialog listener compares it against the exact strings
	 * assigned in onActivityResult, so changing one text means changing it in both places.
	 */
	private String msg = "";
	
	/**
	 * These have the same values as in BaseActivity; the status returned by startPay is matched
	 * against them.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Only flag 1 starts a payment, and BaseActivity sets 1 both initially and when yRadioButton
	 * is checked; any other flag does nothing. startPay receives this activity, so the plugin's
	 * result comes back through onActivityResult here, while the install prompt uses the activity
	 * passed in.
	 */
	@Override
	public void doStartUnionPayPlugin(final Activity activity, final String tn,String mode,int flag) {
		switch (flag) {
		case 1:
			int status = UPPayAssistEx.startPay(this, null, null, tn, mode);
			switch (status) {
			// A missing plugin and one that needs upgrading both get the same install prompt; any
			// other status needs nothing more here.
			case PLUGIN_NEED_UPGRADE:
			case PLUGIN_NOT_INSTALLED:
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Installs through the activity passed to doStartUnionPayPlugin,
								// not through this one.
								UPPayAssistEx.installUPPayPlugin(activity);
								dialog.dismiss();
							}
						});
				
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}


	@Override
	public void updateTextView(TextView tv) {
	}
	/****
	 * 注册到微信
	 */
	private void registerToWeiXin()
	{
	    // Creates the WeChat API object with the app ID and registers the app under the same ID.
	    mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	    mApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	private boolean checkForWeixinInstall()
	{
	    // 检测是否安装微信客户端
	    return mApi.isWXAppInstalled();
	}
	
	
	private boolean checkForWeixinSupportPayment()
	{
	    // 检测是否支持微信支付
	    int wxSdkVersion =mApi.getWXAppSupportAPI(); // 获取wxsdk版本
	    // Payment counts as supported only when the reported API level is at least this threshold;
	    // anything lower returns false.
	    if (wxSdkVersion >= 570425345)
	        return true;
	    return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data, nothing is shown and msg is not changed.
		if (data == null) {
			return;
		}
		// The plugin reports success, fail or cancel under pay_result, compared ignoring case; any
		// other value leaves msg holding its previous text.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		// Success skips the dialog and hands orderId and the message to PaySuccessActivity.
		if(str.equalsIgnoreCase("success")){
			Intent intent = new Intent(APKActivity.this, PaySuccessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			bundle.putString("msg", msg);
			intent.putExtras(bundle);
			startActivity(intent);	
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After the dialog closes, a failure also continues to PaySuccessActivity,
						// carrying the failure text.
						if("支付失败！".equals(msg)){
							Intent intent = new Intent(APKActivity.this, PaySuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderId", orderId);
							bundle.putString("msg", msg);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						// On cancel, the order is fetched again by orderId so DetailOrderActivity
						// can show its current state.
						if("用户取消了支付".equals(msg)){
				        	Map<String, Object> paramMap = new HashMap<String, Object>();
				        	paramMap.put("orderId", orderId);
				        	XHttp xxHttp = new XHttp("https://tickets.example/com/yxd/pris/openapi/orderDetail.action", APKActivity.this, getApplication(), paramMap) {
								// Filled by onResult and read by onPostExecute; if parsing fails,
								// order stays null and no screen opens.
								JSONObject order=null;
								String orderInfoList;
								@Override
								public void onResult(String result) {
									try {
										// Expects an object at values.result.order and passes
										// values.result.orderInfoList on as its JSON text.
										JSONObject json = new JSONObject(result);
										JSONObject jsonValues = (JSONObject) json.get("values");
										JSONObject jsonResult = jsonValues.getJSONObject("result");
										order = (JSONObject) jsonResult.get("order");
										orderInfoList=jsonResult.get("orderInfoList").toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								@Override
								protected void onPostExecute(String result) {
									try {
										// Every listed key must exist in order; a missing one
										// throws JSONException partway through filling the bundle,
										// and no activity starts.
										if(order != null){
											Intent intent = new Intent(APKActivity.this, DetailOrderActivity.class);	
											Bundle bundle = new Bundle();
											bundle.putString("etOrderId", order.get("orderId").toString());
											bundle.putString("etOrderNo", order.get("orderNo").toString());
											// Shown as start-arrive, e.g. stations A and B give
											// "A-B".
											bundle.putString("etStation", order.get("startStation").toString() + "-" +order.get("arriveStation").toString());
											bundle.putString("etCarNo", order.get("classCode").toString() );
											bundle.putString("etDate", order.get("departTime").toString());
											bundle.putString("etOrderDate", order.get("orderTime").toString());
											bundle.putString("etOrderMoney", order.get("orderMoney").toString());
											bundle.putString("etTicketMoney", order.get("orderTicketMoney").toString());
											bundle.putString("etCyxMoney", order.get("orderInsMoney").toString());
											bundle.putString("etPayState", order.get("payState").toString());
											bundle.putString("etOrderState", order.get("orderState").toString());
											bundle.putString("etGetNo", order.get("takeTicketNo").toString());
											bundle.putString("etGetPwd", order.get("takfPw").toString());
											bundle.putString("orderInfoList", orderInfoList);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
				        	};
				        	xxHttp.execute();
						}
					}
				});
			builder.create().show();
		}
	}
	
	

}
