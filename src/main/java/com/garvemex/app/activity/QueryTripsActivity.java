/*
 * Shows the bus trips found for one route and departure date. The user can move a day back or
 * forward, pick a date in a dialog, or choose a trip to order. onCreate binds the views, attaches
 * listeners and then calls initViews, which reads the route and date from the launching intent and
 * runs the first query. The text of btnDate is the shared record of the current date: each day
 * button parses it, shifts it, queries again and writes it back, and comparisonDate then
 * re-enables the day buttons. Query results land in queryBusCodeModels, which the list adapter
 * shows and item clicks read to build the order or login request.
 */
package com.garvemex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.adapter.QueryTripsAdapter;
import com.garvemex.app.bean.QueryBusCodeModel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.TimeUtils;
import com.garvemex.app.widget.CustomToastView;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询车次
 */
public class QueryTripsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private final String TAG=QueryTripsActivity.class.getSimpleName();
	private Context context;
	
	private Button topbar;
	private Button btnBeforeDay;
	private Button btnDate;
	private Button btnAfterDay;
	private TextView tvMessage;
	private ListView lvQueryTrips;
	
	private LinearLayout etHome;
	private LinearLayout etCpyd;
	private LinearLayout etMyOrder;
	private LinearLayout etCenter;
	
	private ImageView flagline1;
	private ImageView flagline2;
	private ImageView flagline3;
	
	/**
	 * Route names and depot codes come from the launching intent in initViews. They are sent with
	 * every query and passed on when going back to reservation or forward to ordering.
	 */
	private String startName;
	private String endName;
	private String startDepotCode;
	private String arrivalDepotCode;
	
	/**
	 * Trip most recently tapped in the list; set in onItemClick just before its fields are copied
	 * into the next screen's extras.
	 */
	private QueryBusCodeModel model;
	/**
	 * Results of the latest query, shared between onResult, onPostExecute and onItemClick.
	 */
	private List<QueryBusCodeModel> queryBusCodeModels;
	private QueryTripsAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_trips);
		context=this;
		
		// Views must be found before listeners are attached and before initViews writes to them,
		// otherwise those calls hit null fields.
		findViewByIds();
		setOnListeners();
	
		initViews();
	}

	@Override
	protected void findViewByIds() {
		topbar=(Button) findViewById(R.id.topbar);
		btnBeforeDay=(Button) findViewById(R.id.btnBeforeDay);
		btnDate=(Button) findViewById(R.id.btnDate);
		btnAfterDay=(Button) findViewById(R.id.btnAfterDay);
		tvMessage=(TextView) findViewById(R.id.tvMessage);
		lvQueryTrips=(ListView) findViewById(R.id.lvQueryTrips);
		
		etHome=(LinearLayout) findViewById(R.id.etHome);
		etCpyd=(LinearLayout) findViewById(R.id.etCpyd);
		etMyOrder=(LinearLayout) findViewById(R.id.etMyOrder);
		etCenter=(LinearLayout) findViewById(R.id.etCenter);
		
		flagline1=(ImageView) findViewById(R.id.flagline1);
		flagline2=(ImageView) findViewById(R.id.flagline2);
		flagline3=(ImageView) findViewById(R.id.flagline3);
	}

	@Override
	protected void setOnListeners() {
		btnBeforeDay.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnAfterDay.setOnClickListener(this);
		
		lvQueryTrips.setOnItemClickListener(this);
		
		topbar.setOnClickListener(this);
		
		etHome.setOnClickListener(new CenterOnClickListener());
		etCpyd.setOnClickListener(new CenterOnClickListener());
		etMyOrder.setOnClickListener(new CenterOnClickListener());
		etCenter.setOnClickListener(new CenterOnClickListener());
	}
	
	/**
	 * Reads origin, reach_places, both depot codes and beginTime from the intent, queries trips
	 * for beginTime and shows that date. It then sets the day buttons and shows the list only
	 * strictly between 07:00:00 and 23:59:00 today.
	 */
	private void initViews(){
		startName=getIntent().getStringExtra("origin");
		endName=getIntent().getStringExtra("reach_places");
		startDepotCode=getIntent().getStringExtra("startDepotCode");
		arrivalDepotCode=getIntent().getStringExtra("arrivalDepotCode");
		String beginTime=getIntent().getStringExtra("beginTime");
		
		//查询车票
		startHttp(beginTime);
		
		btnDate.setText(beginTime);
		Date date=new Date();
		String strDate=TimeUtils.DATE_FORMAT_DATE.format(date);
		// Compares the shown date with today's date formatted the same way, so the comparison
		// works at day precision.
		comparisonDate(btnDate.getText().toString(),strDate);
		Calendar c=Calendar.getInstance();
		Calendar c1=Calendar.getInstance();
		Calendar c2=Calendar.getInstance();
		c.setTime(date);
		try {
			// Both bounds are today's date with a fixed time. If parsing fails the calendars keep
			// a time at or after now, and since before and after are strict the list is then
			// hidden.
			c1.setTime(TimeUtils.DEFAULT_DATE_FORMAT.parse(strDate+" 07:00:00"));
			c2.setTime(TimeUtils.DEFAULT_DATE_FORMAT.parse(strDate+" 23:59:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: at 06:30 c1 is later than now, so the message replaces the list; at 12:00 now
		// lies strictly between 07:00 and 23:59 and the list shows.
		if(c1.before(c) && c2.after(c)){
			tvMessage.setVisibility(View.GONE);
			lvQueryTrips.setVisibility(View.VISIBLE);
		}else{
			tvMessage.setVisibility(View.VISIBLE);
			lvQueryTrips.setVisibility(View.GONE);
			tvMessage.setText("对不起，网上购票时间为07:00-22:59,请该时间段内购票，带来不便，敬请谅解。");
		}
	}
	
	/**
	 * Enables the previous-day button only when date1 is strictly after date2 (today), and the
	 * next-day button only when the intent's end_date is strictly after date1. Example: with date1
	 * equal to today, previous-day is disabled; with date1 one day before end_date, next-day stays
	 * enabled, and after one more step it is disabled. A parse failure of any of the three dates
	 * leaves both buttons as they were.
	 */
	private void comparisonDate(String date1,String date2){
		try {
			Date d1 = TimeUtils.DATE_FORMAT_DATE.parse(date1);
			Date d2 = TimeUtils.DATE_FORMAT_DATE.parse(date2);
			Date d3 = TimeUtils.DATE_FORMAT_DATE.parse(getIntent().getStringExtra("end_date"));
			if((d1.getTime()-d2.getTime())>0){
				btnBeforeDay.setEnabled(true);
			}else {
				btnBeforeDay.setEnabled(false);
			}
			if((d3.getTime()-d1.getTime())>0){
				btnAfterDay.setEnabled(true);
			}else{
				btnAfterDay.setEnabled(false);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onClick(View v) {
		// Every click first parses the date shown on btnDate, since the day buttons step from it.
		Date departureDate=null;
		try {
			departureDate = TimeUtils.DATE_FORMAT_DATE .parse(btnDate .getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		Calendar cal = Calendar.getInstance();
		cal.setTime(departureDate);
		switch (v.getId()) {
		// Returns to the reservation screen with the current route and shown date, then finishes
		// this screen.
		case R.id.topbar:
			Bundle bundle4=new Bundle();
			bundle4.putString("startDepotCode", startDepotCode);
			bundle4.putString("arrivalDepotCode", arrivalDepotCode);
			bundle4.putString("beginTime", btnDate.getText().toString());
			bundle4.putString("origin", startName);
			bundle4.putString("reach_places", endName);
			bundle4.putString("end_date", getIntent().getStringExtra("end_date"));
			openActivity(TicketReservationActivity.class,bundle4);
			finish();
			break;
		case R.id.btnBeforeDay:
			 // The three flag lines mark which of previous day, date picker or next day was used
			 // last.
			 flagline1.setVisibility(View.VISIBLE);
			 flagline2.setVisibility(View.INVISIBLE);
			 flagline3.setVisibility(View.INVISIBLE);
			// Calendar.add rolls over month and year, so stepping back from the first of a month
			// gives the last day of the previous month.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			String strDate4=TimeUtils.DATE_FORMAT_DATE.format(cal.getTime());
			// Queries first, then stores the new date in btnDate, which comparisonDate and later
			// clicks read.
			startHttp(strDate4);
			btnDate.setText(strDate4);
			comparisonDate(btnDate.getText().toString(), TimeUtils.DATE_FORMAT_DATE.format(new Date()));
			break;
		case R.id.btnAfterDay:
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.INVISIBLE);
			flagline3.setVisibility(View.VISIBLE);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			String strDate5=TimeUtils.DATE_FORMAT_DATE.format(cal.getTime());
			startHttp(strDate5);
			btnDate.setText(strDate5);
			comparisonDate(btnDate.getText().toString(), TimeUtils.DATE_FORMAT_DATE.format(new Date()));
			break;
		case R.id.btnDate:
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.VISIBLE);
			flagline3.setVisibility(View.INVISIBLE);
			// Opens the date picker with the shown date and the end_date limit; its answer arrives
			// in onActivityResult with request code 1.
			Intent it=new Intent(this,DateSetDialogActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("departure_date", btnDate.getText().toString());
			bundle.putString("end_date", getIntent().getStringExtra("end_date"));
			it.putExtras(bundle);
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Posts the route and beginTime to the trip query endpoint through XHttp. Its overrides below
	 * show a progress dialog before the request, parse the response in onResult, and fill or
	 * replace the list in onPostExecute.
	 */
	private void startHttp(String beginTime){
		Map<String , Object> paramMap=new HashMap<String, Object>();
		paramMap.put("startDepotCode", startDepotCode);
		paramMap.put("endName",endName);
		paramMap.put("startName", startName);
		paramMap.put("arrivalDepotCode", arrivalDepotCode);
		paramMap.put("beginTime",beginTime);
		new XHttp("https://www.tickets.example/com/yxd/pris/openapi/queryAllTicket.action",this,getApplication(),paramMap){
			protected CustomerProgressDialog dialog;
			// Server message from values.msg; it belongs to this one request object, so each query
			// starts with it null.
			String msg;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A new dialog per request, created from the activity context and stopped in
				// onPostExecute.
				dialog = CustomerProgressDialog.createDialog(context);
				dialog.startProgressDialog();
			}
			
			@Override
			public void onResult(String result) {
				// Expects values.resultList and values.msg. On a JSON failure, queryBusCodeModels
				// stays null, so the message shows instead of the previous query's list.
				queryBusCodeModels=null;
				try {
					JSONObject jsonObject=new JSONObject(result);
					JSONObject jsonObject2=(JSONObject) jsonObject.get("values");
					String resultList=jsonObject2.get("resultList").toString();
					msg=jsonObject2.get("msg").toString();
					queryBusCodeModels= new Gson().fromJson(resultList,new TypeToken<List<QueryBusCodeModel>>() {}.getType()); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				dialog.stopProgressDialog();
				// An empty result list counts like a failed one: the message view is shown and the
				// list hidden. A new adapter is built for each non-empty result.
				if(queryBusCodeModels!=null && queryBusCodeModels.size()>0){
					mAdapter=new QueryTripsAdapter(context,queryBusCodeModels);
					lvQueryTrips.setAdapter(mAdapter);
					tvMessage.setVisibility(View.GONE);
					lvQueryTrips.setVisibility(View.VISIBLE);
				}else {
					tvMessage.setVisibility(View.VISIBLE);
					lvQueryTrips.setVisibility(View.GONE);
					if(msg!=null){
						// The message is rendered as HTML; when msg is null the view keeps
						// whatever text it showed before.
						tvMessage.setText(Html.fromHtml(msg));
					}
				}
			}
			
		}.execute();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is handled. The returned intent's departure_date becomes the shown
        // date, is queried, and resets the day buttons.
        switch (resultCode) {
		case Activity.RESULT_CANCELED:
			//查询车票
			String date=data.getStringExtra("departure_date");
			btnDate.setText(date);
			startHttp(date);
			//点击日期时判断前一天，后一天是否能够点击
			comparisonDate(date, TimeUtils.DATE_FORMAT_DATE.format(new Date()));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the list given to the current adapter, which is built from this same
		// field.
		model=queryBusCodeModels.get(position);
		String stopFlag=model.getStopFlag();
		// stopFlag 2 and 1 only show a toast; 0 continues to ordering; any other value does
		// nothing.
		if("2".equals(stopFlag)){
			//已发车
			new CustomToastView(QueryTripsActivity.this, view).showCustomToast("该班次已发车", 2500);
		}else if("1".equals(stopFlag)){
			//已停售
			new CustomToastView(QueryTripsActivity.this, view).showCustomToast("请购买订票时限外的车票，谢谢！", 2500);
		}else if("0".equals(stopFlag)){
			// Without a logged-in user, LoginActivity receives the same trip and route extras that
			// FillOrdersActivity gets below, plus a goto entry naming FillOrdersActivity.
			if(MyApplication.user==null){
				Bundle bundle0=new Bundle();
				bundle0.putString("goto", "com.garvemex.app.activity.FillOrdersActivity");
				bundle0.putString("startDepotName",model.getStartDepotName());
				bundle0.putString("arrivalDepotName",model.getArrivalDepotName());
				bundle0.putString("fcrq", model.getDepartDate());
				bundle0.putString("fcsk", model.getLeaveTime());
				bundle0.putString("bcbh", model.getBusCode());
				bundle0.putString("scdbm", model.getStartDepotCode());
				bundle0.putString("ddzbm", model.getArrivalDepotCode());
				bundle0.putString("bcjtbm", model.getBusCompanyCode());
				bundle0.putString("regsName", model.getRegsName());
				bundle0.putString("startDepotCode", startDepotCode);
				bundle0.putString("arrivalDepotCode", arrivalDepotCode);
				bundle0.putString("beginTime", btnDate.getText().toString());
				bundle0.putString("origin", startName);
				bundle0.putString("reach_places", endName);
				bundle0.putString("end_date", getIntent().getStringExtra("end_date"));
				bundle0.putString("busCodeType", model.getBusCodeType());
				openActivity(LoginActivity.class, bundle0);
			}else{
				Bundle bundle0=new Bundle();
				bundle0.putString("startDepotName",model.getStartDepotName());
				bundle0.putString("arrivalDepotName",model.getArrivalDepotName());
				bundle0.putString("fcrq", model.getDepartDate());
				bundle0.putString("fcsk", model.getLeaveTime());
				bundle0.putString("bcbh", model.getBusCode());
				bundle0.putString("scdbm", model.getStartDepotCode());
				bundle0.putString("ddzbm", model.getArrivalDepotCode());
				bundle0.putString("bcjtbm", model.getBusCompanyCode());
				bundle0.putString("regsName", model.getRegsName());
				bundle0.putString("startDepotCode", startDepotCode);
				bundle0.putString("arrivalDepotCode", arrivalDepotCode);
				bundle0.putString("beginTime", btnDate.getText().toString());
				bundle0.putString("origin", startName);
				bundle0.putString("reach_places", endName);
				bundle0.putString("end_date", getIntent().getStringExtra("end_date"));
				bundle0.putString("busCodeType", model.getBusCodeType());
				openActivity(FillOrdersActivity.class, bundle0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Only the first back press event is handled, so a held key does not open the reservation
		// screen repeatedly, and returning true consumes it. Unlike the topbar button, this path
		// does not call finish.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Bundle bundle4=new Bundle();
			bundle4.putString("startDepotCode", startDepotCode);
			bundle4.putString("arrivalDepotCode", arrivalDepotCode);
			bundle4.putString("beginTime", btnDate.getText().toString());
			bundle4.putString("origin", startName);
			bundle4.putString("reach_places", endName);
			bundle4.putString("end_date", getIntent().getStringExtra("end_date"));
			openActivity(TicketReservationActivity.class,bundle4);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Handles the four bottom navigation entries. Order and personal center require
	 * MyApplication.user and otherwise open LoginActivity with a goto naming the wanted screen.
	 */
	private class CenterOnClickListener implements View.OnClickListener{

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
				if(MyApplication.user!=null){
					openActivity(MyOrderActivity.class);
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.MyOrderActivity");
					openActivity(LoginActivity.class,bundle);
				}
				break;
			case R.id.etCenter:
				if(MyApplication.user!=null){
					openActivity(PersonalCenterActivity.class);
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("goto", "com.garvemex.app.activity.PersonalCenterActivity");
					openActivity(LoginActivity.class,bundle);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Returns true when any of the three values is the empty string; a null value does not count
	 * as empty here.
	 */
	private boolean checkUserInfo(String etRealName,String etIdCard,String etIphone){
		if("".equals(etRealName) || "".equals(etIdCard) || "".equals(etIphone)){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Asks whether to edit personal data. On confirm, it fetches values.member and opens
	 * PersonalDetailActivity with its fields, while cancel only closes the dialog.
	 */
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("资料不全，请访问个人资料进行修改,确定要跳转吗？");
		builder.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				new XHttp("https://www.tickets.example/com/yxd/pris/openapi/detailPersonalData.action", context,getApplication(), paramMap) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					public void onResult(String result) {
						try {
							Bundle bundle=new Bundle();
							JSONObject jsonObject = new JSONObject(result);
							jsonObject = (JSONObject) jsonObject.get("values");
							jsonObject = (JSONObject) jsonObject.get("member");
							// Any missing member key throws JSONException, which is printed and no
							// screen opens.
							bundle.putString("memId", jsonObject.get("memId").toString());
							bundle.putString("etUserName", jsonObject.get("userName").toString());
							bundle.putString("etRealName", jsonObject.get("trueName").toString());
							bundle.putString("etIdCard", jsonObject.get("pid").toString());
							bundle.putString("etIphone",jsonObject.get("phone").toString());
							bundle.putString("etEmail", jsonObject.get("email").toString());
							bundle.putString("etAddress",jsonObject.get("address").toString());
							bundle.putString("etZipCode",jsonObject.get("postcode").toString());
							openActivity(PersonalDetailActivity.class,bundle);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
