/*
 * Registers a new account in two network round trips started from the submit button. The click
 * handler checks the username locally, then posts it to a check endpoint. Only when that reply's
 * result is the string "true" does the check callback read and validate both password fields and
 * post a second, registration request. A reply code of "1" stores the new user in
 * MyApplication.user and opens the personal center; any other reply shows the server's message.
 * The top-bar button just closes the screen.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.bean.Person;
import com.garvemex.app.network.XHttp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	//用户名正则
	private static String checkUserName="^[a-zA-Z0-9_]{6,15}$";
	private Button topbar;
	private EditText etUserName;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private Button btnSubmit;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordAgain = (EditText) findViewById(R.id.etPasswordAgain);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar:
			finish();
			break;
		case R.id.btnSubmit:
			String username = etUserName.getText().toString().trim();
			if (username != null && !"".equals(username)) {
				//验证用户名是否为6~15位数字、字母和下划线组成
				try {
					// Length is counted in UTF-8 bytes, not characters, so each Chinese character
					// counts as three. For example "ab中文" is 8 bytes and passes this check, but
					// the pattern then rejects it.
					int length = username.getBytes("utf-8").length;
					if(length >= 6 && length <= 15){
						if(isMatchName(username)){
							
						}else {
							Toast.makeText(RegisterActivity.this, "用户名必须为6~15位数字、字母或下划线组成！", Toast.LENGTH_SHORT).show();
							// This break leaves the whole switch, so no request is sent for a
							// rejected name.
							break;
						}						
					}else {
						Toast.makeText(RegisterActivity.this, "用户名为6-15个字符", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}			
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("register_userName", username);
				// First request asks whether the name is free. The password fields are not read
				// until its reply is handled.
				new XHttp("https://www.ticket-booking.example/com/yxd/pris/openapi/checkUserName.action", context, getApplication(), paramMap) {
					
					// Filled by onResult from values.result of the reply. It stays null when the
					// body does not parse, and then onPostExecute shows nothing.
					private String info;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							JSONObject json2 = (JSONObject) json.get("values");
							info = json2.get("result").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onPostExecute(String result) {
						if(info !=null){
							//判断该用户名是否可用（未注册）
							if(info.equals("true")){
								// The passwords are read here, after the availability reply, so
								// they reflect the fields at that moment.
								String password = etPassword.getText().toString().trim();
								String passwordAgain = etPasswordAgain.getText().toString().trim();
								if (password != null && !"".equals(password)) {
									if (passwordAgain != null && !"".equals(passwordAgain)) {
										//验证密码长度、两次输入是否一致以及是否为组合密码
										try {
												int length = password.getBytes("utf-8").length;
												int lengthTwo = passwordAgain.getBytes("utf-8").length;
												// Both entries must be 6 to 15 UTF-8 bytes; a
												// 5-character "abc12" fails here before the equality
												// test.
												if((length >= 6 && length <= 15) && (lengthTwo >= 6 && lengthTwo <= 15)){
													if(password.equals(passwordAgain)){
														// Rejects a password made only of letters or only of
														// digits: "abcdef" and "123456" fail, "abc123"
														// passes. The return statements leave only
														// onPostExecute, so the second request is never
														// built.
														if(isRegPassWord(password)){
															if(isRegPassWord(passwordAgain)){

															}else {
																Toast.makeText(RegisterActivity.this, "密码必须为6-15位数字、字母、特殊字符组合！", Toast.LENGTH_SHORT).show();
																return;
															}
														}else {
															Toast.makeText(RegisterActivity.this, "密码必须为6-15位数字、字母、特殊字符组合！", Toast.LENGTH_SHORT).show();
															return;
														}
													}else {
														Toast.makeText(RegisterActivity.this, "两次输入密码不相同！", Toast.LENGTH_SHORT).show();
														return;
													}
												}else {
													Toast.makeText(RegisterActivity.this, "密码为6-15位字符！", Toast.LENGTH_SHORT).show();
													return;
												}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// Second request sends both password entries and the
										// username, re-read and trimmed from the field.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("passwordTwo",passwordAgain);
										map.put("member.userName", etUserName.getText().toString().trim());
										map.put("member.password", password);
										new XHttp("https://www.ticket-booking.example/com/yxd/pris/openapi/registerPersonal.action", context,
												RegisterActivity.this.getApplication(), map) {

											// Set by onResult from values.result.code and
											// values.result.msg. Both stay null if parsing fails,
											// which leaves onPostExecute with nothing to show.
											private String msg;
											private String code;

											@Override
											protected void onPreExecute() {
												super.onPreExecute();
											}

											@Override
											public void onResult(String result) {
												try {
													JSONObject json = new JSONObject(result);
													JSONObject json2 = (JSONObject) json.get("values");
													JSONObject info = (JSONObject) json2.get("result");
													code = info.get("code").toString();
													msg = info.get("msg").toString();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											protected void onPostExecute(String result) {

												// Only the code "1" counts as success. Writing
												// "1".equals(code) also copes with a null code.
												if ("1".equals(code)) {
													Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
													// Sets the application-wide signed-in user before
													// opening the personal center; StationListActivity
													// checks this field for null to decide whether to
													// send users to login.
													MyApplication.user = new Person(etUserName.getText().toString(), etPassword.getText().toString());
													openActivity(PersonalCenterActivity.class);
												} else if (msg != null) {
													Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
												}
											}

										}.execute();
									} else {
										Toast.makeText(RegisterActivity.this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(RegisterActivity.this, "该用户名已注册！", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}.execute();
			} else {
				Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		default:
			break;
		}
	}

	 /**
	    * 利用正则表达式判断字符串是否由6~15位数字、字母或下划线组成
	    */
	   private boolean isMatchName(String userName){
	       // The whole string must match, so "user_01" passes and "user-01" fails.
	       Pattern pattern=Pattern.compile(checkUserName);
	       Matcher match = pattern.matcher(userName);
	       return match.matches();
	   }
	   
	   /**
	     * 判断密码既不是纯字母也不是纯数字
	     */
	     private boolean isRegPassWord(String str){
	         // The two whole-string tests make the result true exactly when the text is neither
	         // all letters nor all digits. No length or special-character test happens here: "a1"
	         // returns true, and an empty string matches neither pattern, so it also returns true.
	         String letters = "^[a-zA-Z]+$";
	         String digits = "^[0-9]+$";
	         boolean b1 = false ,b2 = false;
	         Pattern pattern;
	         Matcher match;
	         pattern = Pattern.compile(letters);
	         match = pattern.matcher(str);
	         b1 = match.matches();
	         pattern = Pattern.compile(digits);
	         match = pattern.matcher(str);
	         b2 = match.matches();
	         if(b1){
	             return false; 
	         } else if(b2) {
	             return false;
	         } else {
	             return true;
	         }
	     }
}
