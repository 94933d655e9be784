/*
 * Collects a support question (theme, content, type and contact details) and posts it to the
 * newTQuestion endpoint. The user name is filled at once from MyApplication.user, while the true
 * name, email and phone are filled later from the personal-data request once it returns. On
 * submit, required fields are checked in order, the spinner label is mapped to a type code, and a
 * success result opens QuestionActivity and closes this screen.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.network.XHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增问题
 */
public class AddQuestionActivity extends BaseActivity implements
		View.OnClickListener {
	private Button topbar, btnSubmit;
	private EditText etQuestion, editInfo, etTrueName, etPhone, etEmail,
			etUserName;
	private Spinner questionType;
	/**
	 * Rebuilt on each submit, so values from an earlier attempt do not carry over.
	 */
	Map<String, Object> paramMap;
	/**
	 * Member details from the personal-data response; each stays null when parsing stops before
	 * it.
	 */
	private String etTrueNameString, etPhoneString, etEmailString;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		context = this;
		findViewByIds();
		setOnListeners();
		getData();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etQuestion = (EditText) findViewById(R.id.etQuestion);
		editInfo = (EditText) findViewById(R.id.editInfo);
		etTrueName = (EditText) findViewById(R.id.etTrueName);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		questionType = (Spinner) findViewById(R.id.questionType);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// Requires MyApplication.user to be set before this screen opens, otherwise this line
		// throws.
		etUserName.setText(MyApplication.user.getUserName());
	}

	private void getData() {
		new XHttp("https://www.ticket-service.example"
				+ "/com/yxd/pris/openapi/detailPersonalData.action", this,
				getApplication(), new HashMap<String, Object>()) {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject values = (JSONObject) jsonObject.get("values");
					JSONObject member = (JSONObject) values.get("member");
					System.out.println("trueName---->"
							+ member.get("trueName").toString() + ","
							+ member.get("phone").toString());
					// A missing key throws JSONException and skips the remaining reads; for
					// example, with no email key trueName is set but phone is never read.
					etTrueNameString = member.get("trueName").toString();
					etEmailString = member.get("email").toString();
					etPhoneString = member.get("phone").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// 会员资料返回后再填入
				initData();
			}
		}.execute();
	}

	/**
	 * Only non-empty values are written, so a null or empty profile field leaves the form field as
	 * it is.
	 */
	private void initData() {
		if (etTrueNameString != null && !"".equals(etTrueNameString)) {
			etTrueName.setText(etTrueNameString);
		}
		if (etEmailString != null && !"".equals(etEmailString)) {
			etEmail.setText(etEmailString);
		}
		if (etPhoneString != null && !"".equals(etPhoneString)) {
			etPhone.setText(etPhoneString);
		}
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

			System.out.println("------->" + etQuestion.getText());
			// Theme, content, true name and user name are required and checked in that order, with
			// a toast for the first empty one; phone and email may be left empty.
			if (etQuestion.getText().toString() == null
					|| "".equals(etQuestion.getText().toString())) {
				Toast.makeText(this, "主题不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (editInfo.getText().toString() == null
					|| "".equals(editInfo.getText().toString())) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (etTrueName.getText().toString() == null
					|| "".equals(etTrueName.getText().toString())) {
				Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (etUserName.getText().toString() == null
					|| "".equals(etUserName.getText().toString())) {
				Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}

			paramMap = new HashMap<String, Object>();
			paramMap.put("userName", etUserName.getText());
			paramMap.put("tquestion.phone", etPhone.getText());
			paramMap.put("tquestion.questionPerson", etTrueName.getText());
			paramMap.put("tquestion.email", etEmail.getText());

			// Each spinner label maps to its own type code; a label matching none of the three
			// leaves tquestion.questionType out of the request.
			if ("订单问题".equals(questionType.getSelectedItem().toString())) {
				paramMap.put("tquestion.questionType", "018001");

			}

			if ("支付问题".equals(questionType.getSelectedItem().toString())) {
				paramMap.put("tquestion.questionType", "018002");
			}

			if ("投诉建议".equals(questionType.getSelectedItem().toString())) {
				paramMap.put("tquestion.questionType", "018003");
			}

			paramMap.put("tquestion.theme", etQuestion.getText());
			paramMap.put("tquestion.questionContent", editInfo.getText());
			new XHttp("https://www.ticket-service.example"
					+ "/com/yxd/pris/openapi/newTQuestion.action", context,
					getApplication(), paramMap) {
				private String info;

				@Override
				public void onResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject values = (JSONObject) jsonObject
								.get("values");
						info = values.get("result").toString();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// A null or empty result, as after a parse failure, shows nothing and keeps
					// the form open; any other text besides success is shown to the user as it is.
					if (info != null && !"".equals(info)) {
						if ("success".equals(info)) {

							Toast.makeText(AddQuestionActivity.this, "新增成功",
									Toast.LENGTH_SHORT).show();
							// On success the question list is opened and this form is closed, so
							// back does not return to the submitted form.
							openActivity(QuestionActivity.class);
							AddQuestionActivity.this.finish();

						} else {
							Toast.makeText(AddQuestionActivity.this, info,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}.execute();
			break;
		}
	}

}
