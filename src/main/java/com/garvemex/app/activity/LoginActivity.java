/*
 * Login screen that checks that the trimmed username and password are non-empty, posts them, and
 * reads values.result.code and values.result.msg from the reply. On code "1" it stores a Person in
 * MyApplication.user, which FirstPageActivity checks to decide whether login is needed. Without a
 * "goto" extra, success just closes the screen. With "goto" set, success opens that class and
 * forwards the trip extras this screen received. Code "6" shows a fixed empty-field message and
 * other codes show msg. A progress dialog is shown from onPreExecute to onPostExecute.
 */
package com.garvemex.app.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.bean.Person;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆界面
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button topbar;// 标题栏
	private EditText etUserName;// 账号输入框
	private EditText etPassword;// 密码输入框
	private Button btnSubmit;// 登陆
	private TextView tvForgetPassword;// 忘记密码
	private TextView tvRegister;// 注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar: // 标题栏
			finish();
			break;
		case R.id.btnSubmit: // 登陆
			String username = etUserName.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// Values are trimmed, so input made only of spaces is rejected here.
			if (username == null || "".equals(username)) {
				Toast.makeText(getApplicationContext(), "用户名不能为空!",
						Toast.LENGTH_SHORT).show();
			} else if (password == null || "".equals(password)) {
				Toast.makeText(getApplicationContext(), "密码不能为空!",
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("username", username);
				paramMap.put("password", password);
				new XHttp(
						"https://www.busticket.example/com/yxd/pris/openapi/personLogin.action",
						LoginActivity.this, getApplication(), paramMap) {

					CustomerProgressDialog dialog;
					private JSONObject obj;
					private String code;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The dialog opened here is stopped first thing in onPostExecute, whatever
						// the outcome.
						dialog = CustomerProgressDialog.createDialog(context);
						dialog.startProgressDialog();
					}

					@Override
					public void onResult(String json) {
						try {
							// Expects {"values":{"result":{"code":...,"msg":...}}}; if parsing
							// fails before code is read, code stays null and onPostExecute only
							// closes the dialog.
							obj = (JSONObject) new JSONObject(json).get("values");
							JSONObject obj1 = (JSONObject) obj.get("result");
							code = obj1.get("code").toString();
							// result is not declared in this anonymous class; it holds msg, which
							// is shown as the toast for codes other than 1 and 6.
							result = obj1.get("msg").toString();
							// The Person is built from the untrimmed field text, unlike the
							// trimmed values sent, so stored credentials keep any surrounding
							// spaces.
							if ("1".equals(code)) MyApplication.user = new Person(
									etUserName.getText().toString(),
									etPassword.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onPostExecute(String str) {
						dialog.stopProgressDialog();
						if (code == null) {
						} else {
							String cls = getIntent().getStringExtra("goto");
							// Without goto and with code 1 the screen finishes; without goto and
							// any other code, control falls to the else branch, so failures show a
							// toast however the screen was opened.
							if (cls == null && "1".equals(code)) {
								finish();
							} else {
								if ("1".equals(code)) {
									// Each trip extra is copied under the same key; extras the
									// caller did not set are copied as null values.
									Bundle bundle = new Bundle();
									bundle.putString(
											"startDepotName",
											getIntent().getStringExtra(
													"startDepotName"));
									bundle.putString(
											"arrivalDepotName",
											getIntent().getStringExtra(
													"arrivalDepotName"));
									bundle.putString("fcrq", getIntent()
											.getStringExtra("fcrq"));
									bundle.putString("fcsk", getIntent()
											.getStringExtra("fcsk"));
									bundle.putString("bcbh", getIntent()
											.getStringExtra("bcbh"));
									bundle.putString("scdbm", getIntent()
											.getStringExtra("scdbm"));
									bundle.putString("ddzbm", getIntent()
											.getStringExtra("ddzbm"));
									bundle.putString("bcjtbm", getIntent()
											.getStringExtra("bcjtbm"));
									bundle.putString("regsName", getIntent()
											.getStringExtra("regsName"));
									bundle.putString(
											"startDepotCode",
											getIntent().getStringExtra(
													"startDepotCode"));
									bundle.putString(
											"arrivalDepotCode",
											getIntent().getStringExtra(
													"arrivalDepotCode"));
									// 出发时间 时间窗口
									bundle.putString("beginTime", getIntent()
											.getStringExtra("beginTime"));
									// 出发地 到达地
									bundle.putString("origin", getIntent()
											.getStringExtra("origin"));
									bundle.putString("reach_places",
											getIntent()
													.getStringExtra("reach_places"));
									bundle.putString("end_date", getIntent()
											.getStringExtra("end_date"));
									bundle.putString("busCodeType",
											getIntent().getStringExtra("busCodeType"));
									// cls is the class name string from goto, e.g. the
									// PersonalCenterActivity name set by FirstPageActivity.
									openActivity(cls, bundle);
									finish();
								} else if ("6".equals(code)) {
									Toast.makeText(getApplicationContext(),
											"用户名和密码不能为空！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getApplicationContext(),
											result, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}.execute();
			}
			break;
		case R.id.tvForgetPassword: // 忘记密码
			openActivity(ForgetPasswordActivity.class);
			break;
		case R.id.tvRegister: // 立即注册
			openActivity(RegisterActivity.class);
			break;
		default:
			break;
		}
	}
}
