/*
 * Shows the member's profile in editable fields and submits changes to the server.
 * PersonalCenterActivity supplies every field, plus memId, as intent extras, and setData copies
 * them into the views on creation. On submit, the user name, real name, ID number and phone must
 * be non-empty. The trimmed values are then posted under member-prefixed keys. The reply's
 * values.result text is shown as a toast, and the screen closes when that text contains "成功".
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

public class PersonalDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context	context;
	private Button topbar;
	private EditText etUserName;
	private EditText etRealName;
	private EditText etIdCard;
	private EditText etIphone;
	private EditText etEmail;
	private EditText etAddress;
	private EditText etZipCode;	
	private Button btnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail);
		findViewByIds();
		// Set before setOnListeners and used for the toasts and the XHttp request in onClick.
		context = this;
		setOnListeners();
		setData();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etRealName = (EditText) findViewById(R.id.etRealName);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		etIphone = (EditText) findViewById(R.id.etIphone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etZipCode = (EditText) findViewById(R.id.etZipCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	/**
	 * 设置参数值
	 */
	private void setData() {
		// Each extra name matches a key put in the bundle by PersonalCenterActivity's profile row;
		// all seven must be present when this screen starts.
		etUserName.setText(this.getIntent().getStringExtra("etUserName").toString());
		etRealName.setText(this.getIntent().getStringExtra("etRealName").toString());
		etIdCard.setText(this.getIntent().getStringExtra("etIdCard").toString());
		etIphone.setText(this.getIntent().getStringExtra("etIphone").toString());
		etEmail.setText(this.getIntent().getStringExtra("etEmail").toString());
		etAddress.setText(this.getIntent().getStringExtra("etAddress").toString());
		etZipCode.setText(this.getIntent().getStringExtra("etZipCode").toString());
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar://返回
			finish();
			break;
		case R.id.btnSubmit://提交
			// Fields are checked in order, and only the first empty one is reported. The user name
			// is trimmed before its check, while the other three are checked as typed. Email,
			// address and zip code may be left empty.
			if ("".equals(etUserName.getText().toString().trim())
					|| etUserName.getText().toString() == null) {
				Toast.makeText(context, "用户名不能为空！", Toast.LENGTH_LONG).show();
			} else if ("".equals(etRealName.getText().toString())
					|| etRealName.getText().toString() == null) {
				Toast.makeText(context, "真实姓名不能为空！", Toast.LENGTH_LONG).show();
			} else if ("".equals(etIdCard.getText().toString())
					|| etIdCard.getText().toString() == null) {
				Toast.makeText(context, "身份证号不能为空！", Toast.LENGTH_LONG).show();
			} else if ("".equals(etIphone.getText().toString())
					|| etIphone.getText().toString() == null) {
				Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_LONG).show();				
			}else {
				Map<String, Object> params = new HashMap<String, Object>();
				// memId is not shown in any field; it is taken from the launching intent's extras.
				params.put("member.memId", this.getIntent().getStringExtra("memId").toString());
				params.put("member.userName", etUserName.getText().toString().trim());
				params.put("member.trueName", etRealName.getText().toString().trim());
				params.put("member.pid", etIdCard.getText().toString().trim());
				params.put("member.phone", etIphone.getText().toString().trim());
				params.put("member.email", etEmail.getText().toString().trim());
				params.put("member.address", etAddress.getText().toString().trim());
				params.put("member.postcode", etZipCode.getText().toString().trim());
				// Each field is sent trimmed under a member.* key, so leading or trailing spaces
				// never reach the server.
				new XHttp("https://www.ticket-service.example/com/yxd/pris/openapi/modifyPersonalData.action",context,getApplication(),params) {
					
					// Holds the server's message set in onResult; it stays null when the reply
					// cannot be parsed, and then onPostExecute shows nothing.
					private String info;

					@Override
				    protected void onPreExecute() {
				        super.onPreExecute();
				    }
					
					@Override
					public void onResult(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							JSONObject values = (JSONObject) jsonObj.get("values");
							// The message is read from values.result in the reply; a missing key
							// throws JSONException, which is only printed.
							info = values.get("result").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}		
					}
					
					@Override
					protected void onPostExecute(String result) {
						// The toast shows whatever message came back, but the screen closes only
						// when that message contains "成功"; on any other reply the user stays on
						// the form to correct the fields.
						if(info!=null){
							Toast.makeText(PersonalDetailActivity.this,info, Toast.LENGTH_SHORT).show();
							if(info.contains("成功")){
								finish();
							}
						}
					}
					
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Accessors for the field views; replacing one through a setter changes which view setData and
	 * onClick read.
	 */
	public EditText getEtUserName() {
		return etUserName;
	}

	public void setEtUserName(EditText etUserName) {
		this.etUserName = etUserName;
	}

	public EditText getEtRealName() {
		return etRealName;
	}

	public void setEtRealName(EditText etRealName) {
		this.etRealName = etRealName;
	}

	public EditText getEtIdCard() {
		return etIdCard;
	}

	public void setEtIdCard(EditText etIdCard) {
		this.etIdCard = etIdCard;
	}

	public EditText getEtIphone() {
		return etIphone;
	}

	public void setEtIphone(EditText etIphone) {
		this.etIphone = etIphone;
	}

	public EditText getEtEmail() {
		return etEmail;
	}

	public void setEtEmail(EditText etEmail) {
		this.etEmail = etEmail;
	}

	public EditText getEtAddress() {
		return etAddress;
	}

	public void setEtAddress(EditText etAddress) {
		this.etAddress = etAddress;
	}

	public EditText getEtZipCode() {
		return etZipCode;
	}

	public void setEtZipCode(EditText etZipCode) {
		this.etZipCode = etZipCode;
	}

}
