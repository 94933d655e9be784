/*
 * Edits a common-guest record. The form is prefilled from intent extras, and Submit posts the
 * trimmed field values, the record id from the "ID" extra and isValid "1" to the modify endpoint.
 * onResult reads values.result into info. onPostExecute then shows a success toast and opens
 * PersonalCenterActivity, or shows any other returned text. The top bar button just finishes the
 * screen.
 */
package com.garvemex.app.activity;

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

/**
 * 修改会员基本信息界面
 */
public class UpdateCustInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText etCustomerName, etIDNumber,
					 etPhone, etEMail;
	private Button btnSubmit, topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_cust_info);
		findViewByIds();
		setOnListeners();
	}

	
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etCustomerName = (EditText) findViewById(R.id.etCustomerName);
		etIDNumber = (EditText) findViewById(R.id.etIDNumber);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEMail = (EditText) findViewById(R.id.etEMail);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	
	protected void setOnListeners() {
		// Prefilling happens here, so this must run after findViewByIds has bound the fields.
		etCustomerName.setText(getIntent().getStringExtra("CustomerName"));
		etIDNumber.setText(getIntent().getStringExtra("IDNumber"));
		etPhone.setText(getIntent().getStringExtra("Phone"));
		etEMail.setText(getIntent().getStringExtra("Email"));
		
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
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The record id comes only from the intent and is never editable on this screen.
			paramMap.put("tcommonguest.cgId", getIntent().getStringExtra("ID"));
			paramMap.put("tcommonguest.cgName", etCustomerName.getText().toString().trim());
			paramMap.put("tcommonguest.cgPid", etIDNumber.getText().toString().trim());
			paramMap.put("tcommonguest.cgPhone", etPhone.getText().toString().trim());
			paramMap.put("tcommonguest.cgEmail", etEMail.getText().toString().trim());
			paramMap.put("tcommonguest.isValid", "1");
			new XHttp("https://www.ticketing.example/com/yxd/pris/openapi/modifyTCommonguest.action", this, this.getApplication(), paramMap){
				// Stays null when the response lacks values.result; onPostExecute then shows
				// nothing.
				private String info;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onResult(String result) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						info = ((JSONObject) json.get("values")).get("result").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Only the exact text "success" counts as success, and any other non-null
					// result is shown to the user verbatim.
					if ("success".equals(info)) {
						Toast.makeText(UpdateCustInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						openActivity(PersonalCenterActivity.class);
					} else if(info != null){
						Toast.makeText(UpdateCustInfoActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
			break;
		default:
			break;
		}

	}
	
}
