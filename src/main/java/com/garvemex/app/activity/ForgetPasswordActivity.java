/*
 * Password recovery form where the user enters an account name, a phone number and a code drawn by
 * the CheckAction view. checkNum holds the digits from CheckGetUtil and is shared by the view that
 * draws them and the submit check; setOnListeners and tvCode taps both replace it. Submission
 * happens only when all three fields are non-empty and the entered code matches checkNum. The
 * reply's values.message is parsed in onResult and used in onPostExecute. On "success" a toast is
 * shown and the screen closes; any other text is shown as it is.
 */
package com.garvemex.app.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.CheckAction;
import com.garvemex.app.utils.CheckGetUtil;
import com.garvemex.app.widget.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 找回密码界面
public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button topbar;// 标题栏
	private ClearEditText etUserName;// 账号输入框
	private ClearEditText etPhone;// 手机号码输入框
	private ClearEditText etCode;// 验证码输入框
	private Button btnSubmit;// 提交
	private CheckAction imgCode;
	private TextView tvCode;
	/**
	 * Overwritten in setOnListeners with the array from CheckGetUtil, so this initial array is not
	 * the one checked on submit.
	 */
	int[] checkNum = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findViewByIds();
		setOnListeners();

	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName = (ClearEditText) findViewById(R.id.etUserName);
		etPhone = (ClearEditText) findViewById(R.id.etPhone);
		etCode = (ClearEditText) findViewById(R.id.etCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		imgCode = (CheckAction) findViewById(R.id.imgCode);
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		
		// The view and the submit check must hold the same array; drawing a new one without
		// passing it to imgCode would make the shown and checked codes differ.
		checkNum = CheckGetUtil.getCheckNum();
		imgCode.setCheckNum(checkNum);
		imgCode.invaliChenkNum();
		
		// Caps the phone field at 11 characters.
		InputFilter[] fArray = {new InputFilter.LengthFilter(11)};
		etPhone.setFilters(fArray);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar: // 标题栏
			finish();
			break;
		case R.id.btnSubmit: // 提交
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected below.
			String username = etUserName.getText().toString().trim();
			String phone = etPhone.getText().toString().trim();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			if (username == null || "".equals(username)) {
				Toast.makeText(getApplicationContext(), "用户名不能为空！", Toast.LENGTH_LONG).show();
			} else if (phone == null || "".equals(phone)) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空！", Toast.LENGTH_LONG).show();
			} else if (etCode.getText().toString() == null || "".equals(etCode.getText().toString())) {
				Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_LONG).show();
			} else if(!CheckGetUtil.checkNum(etCode.getText().toString(), checkNum)){
				Toast.makeText(getApplicationContext(), "验证码输入错误", Toast.LENGTH_SHORT).show();
			} else {
				// Only account and phone are sent; the verification code is checked locally and is
				// not part of the request.
				paramMap.put("username", username);
				paramMap.put("phone", phone);
				new XHttp(
						"https://www.busticket.example/com/yxd/pris/openapi/findPassword.action",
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
							// Expects a body like {"values":{"message":"success"}}; malformed JSON
							// or a missing key throws, leaving this.result null.
							obj = (JSONObject) new JSONObject(result).get("values");
							this.result = obj.get("message").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onPostExecute(String result) {
						// A null or empty message shows nothing and keeps the form open.
						if (this.result == null || "".equals(this.result)) {
						} else {
							if ("success".equals(this.result)) {
								Toast.makeText(ForgetPasswordActivity.this, "找回密码成功，请注意接收短信.", Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(ForgetPasswordActivity.this, this.result, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

				}.execute();
			}
			break;
		// Draws and shows a fresh code without clearing etCode, so text already typed must match
		// the new digits.
		case R.id.tvCode: 
			checkNum = CheckGetUtil.getCheckNum();
			imgCode.setCheckNum(checkNum);
			imgCode.invaliChenkNum();
			break;
		default:
			break;
		}
	}

}
