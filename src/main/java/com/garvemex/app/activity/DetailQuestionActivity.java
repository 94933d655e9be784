/*
 * Shows the detail of one common question and its answer by copying six string extras from the
 * launching Intent into text views. onCreate binds the views before setOnListeners fills them, and
 * the top bar button closes the screen.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvemex.app.R;

/**
 * 常见问题详情
 *
 */
public class DetailQuestionActivity extends BaseActivity implements View.OnClickListener {

	private Button topbar;
	private TextView etTitle,etInfo,etType,etDate,etResult,etResultDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_question);
		this.findViewByIds();
		this.setOnListeners();
	}
	
	/**
	 * 组件初始化
	 */
	@Override
	protected void findViewByIds() {
		topbar = (Button) this.findViewById(R.id.topbar);
		etTitle=(TextView) this.findViewById(R.id.etTitle);
		etInfo=(TextView) this.findViewById(R.id.etInfo);
		etType=(TextView) this.findViewById(R.id.etType);
		etDate=(TextView) this.findViewById(R.id.etDate);
		etResult=(TextView) this.findViewById(R.id.etResult);
		etResultDate=(TextView) this.findViewById(R.id.etResultDate);
	}
	
	/**
	 * 组件事件监听和给值
	 */
	@Override
	protected void setOnListeners() {
		// The top bar gets its own listener that finishes the activity.
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra keys, including "quetionTime" as spelled, must match the ones the launching
		// screen put into the Intent.
		etTitle.setText(getIntent().getStringExtra("title").toString());
		etInfo.setText(getIntent().getStringExtra("info").toString());
		etType.setText(getIntent().getStringExtra("type").toString());
		etDate.setText(getIntent().getStringExtra("quetionTime").toString());
		etResult.setText(getIntent().getStringExtra("result").toString());
		etResultDate.setText(getIntent().getStringExtra("resultDate").toString());
	}

	@Override
	public void onClick(View v) {
		// Finishes whichever view was clicked.
		this.finish();
	}

}
