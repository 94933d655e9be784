/*
 * Shows a fixed five-item menu under a top bar, with a bottom bar for home, booking, orders and
 * the personal center. Both the top bar's left button and the back key open MainActivity instead
 * of closing this screen. Unlike the station list, this bottom bar opens orders and the personal
 * center without checking MyApplication.user.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvemex.app.R;
import com.garvemex.app.widget.Topbar;

public class SuggestionsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private String etRealName = null;
	@SuppressWarnings("unused")
	private String etIdCard = null;
	private Topbar topbar;
	private LinearLayout etHome;
	private LinearLayout etCpyd;
	private LinearLayout etCenter;
	private LinearLayout etMyOrder;
	private Context context;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestions);
		context = this;
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Topbar) findViewById(R.id.topbar);
		// Uses the platform id android.R.id.list, not an app id, so the layout has to declare its
		// list with that id.
		listView = (ListView) findViewById(android.R.id.list);
		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void setOnListeners() {
		topbar.setOnTopbarClickListener(new Topbar.TopbarClickListener() {

			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				openActivity(MainActivity.class);
			}
		});
		// Shown through a plain ArrayAdapter with the built-in one-line row layout. The position
		// passed to onItemClick indexes this array, from 0 to 4.
		String[] string = { "我的订单", "个人资料", "修改密码", "常用乘客", "投诉建议" };
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
				string));
		listView.setOnItemClickListener(this);
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Builds and shows a two-button dialog in one chain; each listener runs when its button is
	 * pressed.
	 */
	@SuppressWarnings("unused")
	protected void showAlertDialog(String title, String message, String button,
			DialogInterface.OnClickListener ls, String negative,
			DialogInterface.OnClickListener nls) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(button, ls).setNegativeButton(negative, nls).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back event; key repeats fall through to super. Returning true
		// consumes the event, so the default back action that would close this screen does not
		// run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			openActivity(MainActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class CenterOnClickListener implements View.OnClickListener {

		public CenterOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.etHome:
				openActivity(FirstPageActivity.class);
				break;
			case R.id.etCpyd:
				openActivity(TicketReservationActivity.class);
				break;
			case R.id.etMyOrder:
				openActivity(MyOrderActivity.class);
				break;
			case R.id.etCenter:
				openActivity(PersonalCenterActivity.class);
				break;
			default:
				break;
			}
		}
	}
}
