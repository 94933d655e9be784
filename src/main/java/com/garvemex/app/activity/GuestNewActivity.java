/*
 * Form for adding a common passenger: the name, ID number, phone and email are trimmed and posted
 * without any checks. When values.result is "success" a toast is shown. If the screen was opened
 * with non-empty etRealName and etIdCard extras, it then requests the passenger list and opens
 * CommonPassengersActivity with the raw reply and those two extras. Otherwise it simply closes.
 * Any other result text is shown as a toast and the form stays open.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.network.XHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 新增旅客
public class GuestNewActivity extends BaseActivity implements View.OnClickListener {
	private Button topbar;// 标题栏
	private EditText etUserName;// 姓名
	private EditText etIdCard;// 身份证
	private EditText etIphone;// 手机号码
	private EditText etEmail;// 邮箱
	private Button btnSubmit;// 提交

	/**
	 * Holds the activity so the nested request can receive it; inside the anonymous XHttp, this
	 * refers to the request itself.
	 */
	private Context context;// 上下文

	private String realName;
	private String idCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_new);

		findViewByIds();
		// Assigned before setOnListeners, so it is set before any click can start a request that
		// uses it.
		this.context = this;
		initData();
		setOnListeners();
	}

	private void initData() {
		// Either extra may be absent and then reads as null, which later selects the plain finish
		// path.
		realName = getIntent().getStringExtra("etRealName");
		idCard = getIntent().getStringExtra("etIdCard");
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		etIphone = (EditText) findViewById(R.id.etIphone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void setOnListeners() {
		btnSubmit.setOnClickListener(this);
		topbar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar:// 标题栏
			finish();
			break;
		case R.id.btnSubmit:// 提交
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// No field is validated; empty strings are sent as they are.
			paramMap.put("cgName", etUserName.getText().toString().trim());
			paramMap.put("cgPid", etIdCard.getText().toString().trim());
			paramMap.put("cgPhone", etIphone.getText().toString().trim());
			paramMap.put("cgEmail", etEmail.getText().toString().trim());
			new XHttp(
					"https://www.busticket.example/com/yxd/pris/openapi/newTCommonguest.action",
					this, getApplication(), paramMap) {

				private String result;
				private JSONObject obj;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onResult(String result) {
					try {
						obj = (JSONObject) new JSONObject(result).get("values");
						// Reads values.result, e.g. {"values":{"result":"success"}}; malformed
						// JSON or a missing key leaves this.result null, and onPostExecute then
						// shows nothing.
						this.result = obj.get("result").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					if (this.result == null || "".equals(this.result)) {
					} else {
						if (this.result.equals("success")) {
							// result is overwritten with the toast text; nothing later in this
							// method compares it again.
							this.result = "新增用户成功";
							Toast.makeText(GuestNewActivity.this, this.result, Toast.LENGTH_SHORT)
									.show();
						
							// Both extras must be non-empty; with only one of them present the
							// screen just finishes.
							if (realName != null && !"".equals(realName)
									&& idCard != null && !"".equals(idCard)) {
								// The list query sends an empty parameter map.
								new XHttp(
										"https://www.busticket.example/com/yxd/pris/openapi/queryTCommonguest.action",
										context, getApplication(),
										new HashMap<String, Object>()) {
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
									}

									@Override
									public void onResult(String result) {
										// The raw reply string is passed on unparsed, together
										// with the two extras this screen received.
										Bundle bundle = new Bundle();
										bundle.putString("result", result);
										bundle.putString("etRealName", realName);
										bundle.putString("etIdCard", idCard);
										openActivity(CommonPassengersActivity.class, bundle);
										// Finishing after openActivity removes the form from the
										// back stack, so back does not return to it.
										finish();
									}
								}.execute();
							} else {
								finish();
							}
						} else {
							Toast.makeText(GuestNewActivity.this, this.result, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}.execute();
			break;
		default:
			break;
		}
	}
}
