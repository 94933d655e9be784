/*
 * Takes a question keyword and opens QuestionActivity with it as the "theme" extra.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvemex.app.R;

public class QueryQuestionActivity extends BaseActivity implements View.OnClickListener {

	private Button topbar;
	private EditText etQuestion;
	private Button btnQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_question);
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		etQuestion = (EditText) findViewById(R.id.etQuestion);
		btnQuery = (Button) findViewById(R.id.btnQuery);
	}

	@Override
	protected void setOnListeners() {
		btnQuery.setOnClickListener(this);
		topbar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnQuery:
			Bundle bundle = new Bundle();
			bundle.putString("theme", etQuestion.getText().toString());
			openActivity(QuestionActivity.class,bundle);
			break;
		case R.id.topbar:
			break;
		}
		// Runs after every click, so both the query button and the top bar close this screen; the
		// top-bar case adds nothing of its own.
		finish();
	}
	
}
