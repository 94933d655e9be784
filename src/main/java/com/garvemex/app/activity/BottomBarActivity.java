/*
 * Shows a bottom navigation bar whose four entries open the home, ticket reservation, my orders
 * and personal center screens. The top bar's right button is hidden and its left button closes
 * this activity; opening an entry does not finish this activity.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garvemex.app.R;
import com.garvemex.app.widget.Topbar;

public class BottomBarActivity extends BaseActivity implements View.OnClickListener {

	private Topbar topbar;
	private LinearLayout etHome;
	private LinearLayout etCpyd;
	private LinearLayout etMyOrder;
	private LinearLayout etCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottombar);
		findViewByIds();
		setOnListeners();
		
	}
	@Override
	protected void findViewByIds() {
		topbar = (Topbar) findViewById(R.id.topbar);
		etHome = (LinearLayout) findViewById(R.id.etHome);
		etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
		etCenter = (LinearLayout) findViewById(R.id.etCenter);

	}
	@Override
	protected void setOnListeners() {
		// The right button is hidden before the listener is set, which is why rightClick is left
		// empty.
		topbar.setRightIsVisable(false);
		topbar.setOnTopbarClickListener(new Topbar.TopbarClickListener() {

			@Override
			public void rightClick() {
			}
			@Override
			public void leftClick() {
				BottomBarActivity.this.finish();
			}
		});
		etHome.setOnClickListener(this);
		etCpyd.setOnClickListener(this);
		etMyOrder.setOnClickListener(this);
		etCenter.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Any other view id falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.etHome:
			this.openActivity(FirstPageActivity.class);
			break;
		case R.id.etCpyd:
			this.openActivity(TicketReservationActivity.class);
			
			break;
		case R.id.etMyOrder:
			this.openActivity(MyOrderActivity.class);
			break;
		case R.id.etCenter:
			this.openActivity(PersonalCenterActivity.class);
			break;
		default:
			break;
		}
	}

}
