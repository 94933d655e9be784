/*
 * Lets the user pick passengers for a ticket order and passes them, with the trip details this
 * screen was started with, to FillOrdersActivity. On start it sends two requests: one loads the
 * logged-in member's own name, id number and phone into the member checkbox row, and one loads the
 * saved common guests into a list shown through AddCustomerInfoAdapter. The member row is
 * pre-ticked when the member's id already appears among the guests in FillOrdersActivity.map_name.
 * On confirm, the ticked guests plus the member, if ticked, are sent on as one list of at most
 * five.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.adapter.AddCustomerInfoAdapter;
import com.garvemex.app.bean.TCommonguest;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPassengersActivity extends BaseActivity implements
		View.OnClickListener {
	private Button topbar, btn_ok;
	private ListView lvCustomerInfo;
	private Button btnAddPassengers;
	private TextView tvCustomer, tvIDNumber;
	private CheckBox cbCustomerName;
	/**
	 * Member phone and member id from the personal-data response; they are copied into the
	 * TCommonguest built for the member when its checkbox is ticked.
	 */
	private String etPhone;
	private String etId;
	private Context context;
	private AddCustomerInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_passengers);
		context = this;
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		lvCustomerInfo = (ListView) findViewById(R.id.lvCustomerInfo);

		btnAddPassengers = (Button) findViewById(R.id.btnAddPassengers);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
		cbCustomerName = (CheckBox) findViewById(R.id.cbCustomerName);
		tvIDNumber = (TextView) findViewById(R.id.tvIDNumber);
		// Loads the member's own details; if parsing fails, the name and id fields stay null and
		// the checkbox and id text are set from those null values.
		new XHttp("https://www.ticket-service.example"
				+ "/com/yxd/pris/openapi/detailPersonalData.action", this,
				getApplication(), new HashMap<String, Object>()) {
			// Kept inside the request object because only onPostExecute below reads them.
			private String etRealName;
			private String etIdCard;

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject values = (JSONObject) jsonObject.get("values");
					JSONObject member = (JSONObject) values.get("member");
					etPhone = member.get("phone").toString();
					etRealName = member.get("trueName").toString();
					etIdCard = member.get("pid").toString();

					// The member's id number is also stored globally in MyApplication.userPid.
					MyApplication.userPid = etIdCard;
					etId = member.get("memId").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			protected void onPostExecute(String result) {
				cbCustomerName.setText(etRealName);
				tvIDNumber.setText(etIdCard);
				// map_name is keyed by strings and its values are cast to TCommonguest; a match of
				// memId against any stored guest id ticks the member row, and the loop stops at
				// the first match.
				Map<String, Object> map_name = FillOrdersActivity.map_name;

				if (map_name != null && map_name.size() > 0) {
					
					// Iterating over a copied key array keeps the loop independent of the live key
					// set.
					for (String key : map_name.keySet().toArray(new String[0])) {
						TCommonguest tcommonguest = (TCommonguest) map_name.get(key);
						// A null or empty memId, as after a failed parse, never matches, so the
						// box stays unticked.
						if (tcommonguest != null && etId != null
								&& !"".equals(etId)) {
							if (etId.equals(tcommonguest.getId())) {
								cbCustomerName.setChecked(true);
								break;
							}
						}
					}
				}

			}
		}.execute();
	}

	@Override
	protected void setOnListeners() {
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Starts from the guests ticked in the list; adapter is null until the guest
				// request has produced at least one guest, and then an empty list is used instead.
				List<TCommonguest> tCommonguests = null;
				if (adapter != null) {
					tCommonguests = adapter.getCheckedGuests();
				}
				if (tCommonguests == null) {
					tCommonguests = new ArrayList<TCommonguest>();
				}
				TCommonguest tc = new TCommonguest();
				// The member is appended last, built from the displayed name and id number plus
				// the stored member id and phone.
				if (cbCustomerName.isChecked()) {
					tc.setName(cbCustomerName.getText().toString());
					tc.setPid(tvIDNumber.getText().toString());
					tc.setId(etId);
					tc.setPhone(etPhone);
					tCommonguests.add(tc);
				}

				// At most five tickets per purchase: four ticked guests plus the ticked member
				// gives 5 and passes, while five guests plus the member gives 6, which shows the
				// limit toast and closes without opening the order screen.
				if (tCommonguests.size() > 5) {
					Toast.makeText(AddPassengersActivity.this,
							"超出每次购票张数，每次最多购买5张！", Toast.LENGTH_LONG).show();
					finish();
				} else {

					// The list is cast to Serializable to fit in the bundle; the trip fields below
					// are copied unchanged from this activity's own intent so the order screen
					// receives them again.
					bundle.putSerializable("tCommonguests",
							(Serializable) tCommonguests);
					bundle.putString("startDepotName",
							getIntent().getStringExtra("startDepotName"));
					bundle.putString("arrivalDepotName",
							getIntent().getStringExtra("arrivalDepotName"));
					bundle.putString("fcrq", getIntent().getStringExtra("fcrq"));
					bundle.putString("fcsk", getIntent().getStringExtra("fcsk"));
					bundle.putString("bcbh", getIntent().getStringExtra("bcbh"));
					bundle.putString("scdbm",
							getIntent().getStringExtra("scdbm"));
					bundle.putString("ddzbm",
							getIntent().getStringExtra("ddzbm"));
					bundle.putString("bcjtbm",
							getIntent().getStringExtra("bcjtbm"));
					bundle.putString("regsName",
							getIntent().getStringExtra("regsName"));
					bundle.putString("startDepotCode",
							getIntent().getStringExtra("startDepotCode"));
					bundle.putString("arrivalDepotCode",
							getIntent().getStringExtra("arrivalDepotCode"));
					bundle.putString("beginTime",
							getIntent().getStringExtra("beginTime"));

					bundle.putString("origin",
							getIntent().getStringExtra("origin"));
					bundle.putString("reach_places",
							getIntent().getStringExtra("reach_places"));
					bundle.putString("end_date",
							getIntent().getStringExtra("end_date"));
					bundle.putString("busCodeType",
							getIntent().getStringExtra("busCodeType"));

					AddPassengersActivity.this.openActivity(
							FillOrdersActivity.class, bundle);
					AddPassengersActivity.this.finish();
				}
			}
		});

		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPassengersActivity.this.finish();
			}
		});
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Loads the member's saved common guests; the progress dialog runs from onPreExecute to
		// the end of onPostExecute.
		new XHttp("https://www.ticket-service.example"
				+ "//com/yxd/pris/openapi/queryTCommonguest.action", this,
				getApplication(), paramMap) {
			String resultList;
			protected CustomerProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = CustomerProgressDialog.createDialog(context);
				dialog.startProgressDialog();
			}

			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject values = (JSONObject) jsonObject.get("values");
					resultList = values.get("resultList").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private List<TCommonguest> tCommonguests;

			@Override
			protected void onPostExecute(String result) {

				// resultList stays null after a parse failure; Gson then returns null, and the
				// list views are left as they are.
				tCommonguests = new Gson().fromJson(resultList,
						new TypeToken<List<TCommonguest>>() {
						}.getType());

				if (tCommonguests != null) {
					for (TCommonguest guest : tCommonguests) {
						tvIDNumber.getText().toString();
						guest.getPid();

						// Drops the guest whose id number equals the member's displayed id number
						// so the member is not listed twice; this compares against tvIDNumber,
						// which the personal-data request fills. The loop breaks right after
						// remove so the for-each iterator is not advanced over the changed list.
						if (guest.getPid().equals(
								tvIDNumber.getText().toString())) {
							tCommonguests.remove(guest);
							break;
						}
					}
					// The guest header and list are shown only when at least one guest remains; an
					// empty list hides both and leaves adapter unset, so confirm then sends only
					// the member.
					if (tCommonguests.size() > 0) {
						adapter = new AddCustomerInfoAdapter(
								AddPassengersActivity.this, tCommonguests);
						lvCustomerInfo.setAdapter(adapter);
						lvCustomerInfo.setOnItemClickListener(new ItemClickListener(
								tCommonguests));
						tvCustomer.setVisibility(View.VISIBLE);
						lvCustomerInfo.setVisibility(View.VISIBLE);

					} else {
						tvCustomer.setVisibility(View.GONE);
						lvCustomerInfo.setVisibility(View.GONE);
					}
				}
				// Reached on every path through onPostExecute, including a null guest list.
				dialog.stopProgressDialog();
			}
		}.execute();
		btnAddPassengers.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnAddPassengers:// 新增乘客，跳转新增乘客列表
			// Closing this screen after opening GuestNewActivity drops any current ticks; they are
			// not passed along.
			openActivity(GuestNewActivity.class);
			AddPassengersActivity.this.finish();
			break;

		default:
			break;
		}

	}

	// 状态选中
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private List<TCommonguest> data;

		public ItemClickListener(List<TCommonguest> data) {
			this.data = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A tap only makes the list redraw through the adapter; no selection state is changed
			// here.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
