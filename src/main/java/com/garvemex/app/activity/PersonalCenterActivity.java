/*
 * Shows the personal-center screen: a five-row menu list, a bottom bar of navigation tabs, a
 * logout button and a top-bar return button. Some menu taps open another screen directly; others
 * first ask the server for the member record. The profile row forwards every member field to
 * PersonalDetailActivity. The common-passenger row chains two requests and carries the real name
 * and ID number between them in two fields. Logout clears MyApplication.user after a confirmation
 * dialog, and both the hardware back key and the top bar lead to FirstPageActivity.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.network.XHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Context context;
	private Button topbar;
	private Button back;
	private ListView listView;
	/**
	 * Filled by the first common-passenger request and read by its follow-up request; both are
	 * reset to null before each lookup, so values from an earlier tap cannot let the second
	 * request run.
	 */
	private String etRealName = null;
	private String etIdCard = null;

	private LinearLayout etHome;
	private LinearLayout etCpyd;
	private LinearLayout etMyOrder;
	private LinearLayout etCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// Must be set before setOnListeners, which hands it to the SimpleAdapter and to the XHttp
		// calls.
		this.context = this;
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(android.R.id.list);

		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);
	}

	@Override
	protected void setOnListeners() {
		// In each personitemtext row, the map's "img" drawable goes to R.id.image and its "desc"
		// text goes to R.id.itemtext.
		SimpleAdapter simplead = new SimpleAdapter(context, getData(),
				R.layout.personitemtext,new String[] { "img", "desc" }, new int[] {
						R.id.image, R.id.itemtext });
		listView.setAdapter(simplead);
		listView.setOnItemClickListener(this);

		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
		back.setOnClickListener(new CenterOnClickListener());
		topbar.setOnClickListener(new CenterOnClickListener());
	}

	/**
	 * 列表数据：img--列表图标 desc--列表描述
	 */
	private List<Map<String, Object>> getData() {
		// The order of rows here fixes the positions onItemClick switches on: 0 orders, 1 profile,
		// 2 password, 3 common passengers, 4 complaints. Reordering entries without changing that
		// switch sends taps to the wrong screen.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.wddd);
		map.put("desc", "我的订单");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.introduce);
		map.put("desc", "个人资料");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.alterpassword);
		map.put("desc", "修改密码");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.commonpassenger);
		map.put("desc", "常用乘客");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.tousujianyi);
		map.put("desc", "投诉建议");
		data.add(map);
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// i is the tapped row's position in the list built by getData.
		switch (i) {
		case 0://我的订单
			openActivity(MyOrderActivity.class);
			break;
		case 1://个人资料
			Map<String, Object> params = new HashMap<String, Object>();
			// Sends an empty parameter map and reads the member record from the reply's
			// values.member object. Each field is stored under the extra name that
			// PersonalDetailActivity.setData reads back, and memId is kept for that screen's
			// submit request.
			new XHttp("https://www.ticket-service.example/com/yxd/pris/openapi/detailPersonalData.action",context,getApplication(),params) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) jsonObject.get("values");
						JSONObject memberObject =  (JSONObject) values.get("member");
						Bundle bundle = new Bundle();
						bundle.putString("memId", memberObject.get("memId").toString());
						bundle.putString("etUserName", memberObject.get("userName").toString());
						bundle.putString("etRealName", memberObject.get("trueName").toString());
						bundle.putString("etIdCard", memberObject.get("pid").toString());
						bundle.putString("etIphone", memberObject.get("phone").toString());
						bundle.putString("etEmail", memberObject.get("email").toString());
						bundle.putString("etAddress", memberObject.get("address").toString());
						bundle.putString("etZipCode", memberObject.get("postcode").toString());
						openActivity(PersonalDetailActivity.class, bundle);
					} catch (JSONException e) {
						// A key missing from the reply lands here; the stack trace is printed and
						// the detail screen does not open.
						e.printStackTrace();
					}
				}
			}.execute();
			break;
		case 2://修改密码
			openActivity(ChangePasswordActivity.class);
			break;
		case 3://常用乘客
			//获取个人信息，身份证号和真实姓名
			Map<String, Object> personParams = new HashMap<String, Object>();
			// Two-step lookup: this request fetches the member record, and onPostExecute starts
			// the common-passenger query only when the record yields a non-empty real name and ID
			// number.
			new XHttp("https://www.ticket-service.example/com/yxd/pris/openapi/detailPersonalData.action",context,getApplication(),personParams) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Cleared first so that a failed or incomplete reply leaves them null and
					// blocks the follow-up request below.
					etRealName = null;
					etIdCard = null;
				}

				@Override
				public void onResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) jsonObject.get("values");
						JSONObject memberObject =  (JSONObject) values.get("member");
						etRealName = memberObject.get("trueName").toString();
						etIdCard = memberObject.get("pid").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Requires both values to be non-null and non-empty; otherwise the tap ends
					// silently with no screen opened.
					if(etRealName!=null&&!"".equals(etRealName)&&etIdCard!=null&&!"".equals(etIdCard)){
						//查询常用乘客，成功后页面跳转
						Map<String, Object> params2 = new HashMap<String, Object>();
						// The reply text is forwarded as is under "result", together with the real
						// name and ID number from the first request, for CommonPassengersActivity
						// to use.
						new XHttp("https://www.ticket-service.example/com/yxd/pris/openapi/queryTCommonguest.action",context,getApplication(),params2) {
							@Override
							public void onResult(String result) {
								Bundle bundle = new Bundle();
								bundle.putString("result", result);
								bundle.putString("etRealName", etRealName);
								bundle.putString("etIdCard", etIdCard);
								openActivity(CommonPassengersActivity.class,bundle);
							}
						}.execute();
					}
				}
				
			}.execute();
			break;
		case 4://投诉建议	
			openActivity(QuestionActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * 点击事件
	 */
	private class CenterOnClickListener implements View.OnClickListener {
		public CenterOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Each listener instance holds no state and dispatches on the clicked view's id, so
			// one class serves all six views registered in setOnListeners.
			switch (v.getId()) {
			case R.id.back:
				// The back button logs out rather than going back, and it acts only after the user
				// confirms in the dialog.
				showAlertDialog("退出登录", "确定退出？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清除登录用户
						MyApplication.user = null;
						openActivity(LoginActivity.class);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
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
				// The personal-center tab opens this same activity again through openActivity.
				openActivity(PersonalCenterActivity.class);
				break;
			case R.id.topbar:
				//返回
				finish();
				openActivity(FirstPageActivity.class);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 显示对话框
	 * @param title 标题
	 * @param message 内容
	 * @param positiveName 确定按钮文字
	 * @param positiveListener 确定按钮事件
	 * @param negativeName 取消按钮文字
	 * @param negativeListener 取消按钮事件
	 */
	protected void showAlertDialog(String title, String message, String positiveName, DialogInterface.OnClickListener positiveListener, String negativeName, DialogInterface.OnClickListener negativeListener) {
		// Both button listeners come from the caller; the dialog is shown at once and the builder
		// is not kept.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveName, positiveListener)
				.setNegativeButton(negativeName, negativeListener)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled here: it opens FirstPageActivity and
		// returns true, so super's handling does not run. Repeats from a held key fall through to
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			openActivity(FirstPageActivity.class);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
