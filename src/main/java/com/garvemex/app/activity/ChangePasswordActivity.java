/*
 * Changes the password by posting the old and new password to a server action. Submit checks the
 * three fields in order and stops at the first failure with a toast. Each field must be non-empty
 * after trimming. The new and repeated passwords must each be 6 to 15 UTF-8 bytes and not letters
 * only or digits only. The two must then be equal. The anonymous XHttp subclass pulls the
 * values.result text out of the response in onResult, and onPostExecute toasts it, closing the
 * screen when it reports success.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.network.XHttp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button topbar;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmNewPass;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmNewPass = (EditText) findViewById(R.id.etConfirmNewPass);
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
			case R.id.topbar:
				finish();
				break;
			case R.id.btnSubmit:
				String oldpassword = etOldPassword.getText().toString().trim();
				String newPassword = etNewPassword.getText().toString().trim();
				String confirmNewPassword = etConfirmNewPass.getText().toString().trim();
				if (oldpassword == null || "".equals(oldpassword)) {
					Toast.makeText(this, "旧密码不能为空!", Toast.LENGTH_SHORT).show();
				} else if (newPassword == null || "".equals(newPassword)) {
					Toast.makeText(this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
				} else if (confirmNewPassword == null || "".equals(confirmNewPassword)) {
					Toast.makeText(this, "再次输入的密码不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					// 密码位数
					if (newPassword != null && !"".equals(newPassword)) {
						try {
							// Length is counted in UTF-8 bytes, not characters, so a Chinese
							// character counts as three; five of them make 15 bytes and pass,
							// while six make 18 and fail.
							int length = newPassword.getBytes("utf-8").length;
							if (length < 6 || length > 15) {
								Toast.makeText(this, "新密码为6-15个字符", Toast.LENGTH_SHORT).show();
								return;
							}
							// isMatch rejects input made only of letters or only of digits; for
							// example, abcdef and 123456 fail, while abc123 passes.
							if (!isMatch(newPassword)) {
								Toast.makeText(this, "新密码必须为6-15位数字、字母、特殊字符组合", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// The repeated password gets the same checks with its own messages, so its
					// errors appear only after the new password has passed.
					if (confirmNewPassword != null && !"".equals(confirmNewPassword)) {
						try {
							int length = confirmNewPassword.getBytes("utf-8").length;
							if (length < 6 || length > 15) {
								Toast.makeText(this, "再次输入密码为6-15个字符", Toast.LENGTH_SHORT).show();
								return;
							}

							if (!isMatch(confirmNewPassword)) {
								Toast.makeText(this, "再次输入密码必须为6-15位数字、字母、特殊字符组合", Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Equality is checked on the untrimmed text, so a trailing space in only one
					// field makes them differ even though the trimmed values passed.
					if (etNewPassword.getText().toString().equals(etConfirmNewPass.getText().toString())) {
						Map<String, Object> paramMap = new HashMap<>();
						// The Editable objects themselves go into the map, not strings; how they
						// are sent is up to XHttp.
						paramMap.put("oldPassword", etOldPassword.getText());
						paramMap.put("newPassword", etNewPassword.getText());
						new XHttp("https://www.travel.example/com/yxd/pris/openapi/passwordChange.action", this, getApplication(),
								paramMap) {
							// Set in onResult and read in onPostExecute; it stays null when the
							// response has no values.result, and then nothing is toasted.
							private String info;

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}

							@Override
							public void onResult(String result) {
								try {
									JSONObject object = (JSONObject) new JSONObject(result).get("values");
									info = String.valueOf(object.get("result"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onPostExecute(String result) {
								if (info != null && !"".equals(info)) {
									Toast.makeText(ChangePasswordActivity.this, info, Toast.LENGTH_SHORT).show();
									// Success is detected by the server text containing 密码修改成功;
									// any other text is only toasted and the screen stays open.
									if (info.contains("密码修改成功")) {
										finish();
									}
								}
							}
						}.execute();
					} else {
						Toast.makeText(this, "确认密码与新密码不匹配，请重新输入!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	/**
	 * Returns true unless the whole string is letters only or digits only, so any mix, or any
	 * other character such as a symbol, gives true. Both patterns are compiled again on each call.
	 */
	private boolean isMatch(String input) {
		String letters = "^[a-zA-Z]+$";
		String digits = "^[0-9]+$";
		Pattern p1 = Pattern.compile(letters);
		Matcher m1 = p1.matcher(input);
		boolean isLetters = m1.matches();
		Pattern p2 = Pattern.compile(digits);
		Matcher m2 = p2.matcher(input);
		boolean isDigits = m2.matches();
		return !isLetters && !isDigits;
	}
}
