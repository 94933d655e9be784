/*
 * Drives the ticket booking form: origin, destination, departure date and the trip query. onStart
 * fills origin and destination from intent extras, or else from the first saved history entry.
 * Each name is shown in a TextView, and its code is kept as that view's tag. When an origin is
 * known, onStart also asks the server for the presale period and turns it into the last bookable
 * date in preDate and an HTML notice in source. onClick relies on those two fields. It opens the
 * calendar with preDate as the end date, and onActivityResult writes the picked date back. It also
 * forwards names, codes, the date and preDate to QueryTripsActivity. The two selector screens
 * receive the other end of the route, so it survives the round trip.
 */
package com.garvemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.bean.History;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.SharedPreferencesUtils;
import com.garvemex.app.utils.TimeUtils;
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
 * 车票预订
 */
public class TicketReservationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * HTML notice describing the sale window; it stays empty until the presale request completes
	 * and is passed to the calendar as "message".
	 */
	private String source = "";
	private String serverDate;
	/**
	 * First holds the server's count of sellable days as text, then is overwritten in
	 * onPostExecute with the formatted last bookable date; onClick compares it to today's date
	 * string.
	 */
	private String preDate;
	private String origin_cityName;
	private Button btnDepartureDate, btnQueryTrips,topbar;

	private TextView tvQueryTripsInfo,btnOrigin,btnReachPlaces;
	private LinearLayout selectorigin,selectreached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_reservation);
		findViewByIds();
		setOnListeners();
	}

	
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		selectorigin=(LinearLayout) findViewById(R.id.selectorigin);
		selectreached=(LinearLayout) findViewById(R.id.selectreached);
		btnOrigin = (TextView) findViewById(R.id.btnOrigin);
		btnReachPlaces = (TextView) findViewById(R.id.btnReachPlaces);
		btnDepartureDate = (Button) findViewById(R.id.btnDepartureDate);
		btnQueryTrips = (Button) findViewById(R.id.btnQueryTrips);
		tvQueryTripsInfo = (TextView) findViewById(R.id.tvQueryTripsInfo);
		
		// A returning screen can restore the chosen date through "beginTime"; otherwise the date
		// defaults to today in DATE_FORMAT_DATE.
		String departureDate = getIntent().getStringExtra("beginTime");
		
		if (departureDate == null) {
			departureDate = TimeUtils.DATE_FORMAT_DATE.format(new Date());
		}
		btnDepartureDate.setText(departureDate);
	}

	
	protected void setOnListeners() {
		topbar. setOnClickListener(this);
		selectorigin. setOnClickListener(this);
		selectreached.setOnClickListener(this);
		btnDepartureDate.setOnClickListener(this);
		btnQueryTrips.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the button's view id, matching the startActivityForResult call in
		// onClick.
		if (requestCode == R.id.btnDepartureDate) {
			btnDepartureDate.setText(data.getStringExtra("departure_date"));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Formatted with the same DATE_FORMAT_DATE as preDate, so plain string equality can detect
		// "last sale day is today".
		String todayDate = TimeUtils.DATE_FORMAT_DATE.format(new Date());
		switch (v.getId()) {
		case R.id.topbar:
			finish();
			openActivity(MainActivity.class);
			break;
		case R.id.btnDepartureDate:
		    Intent intent = new Intent(this, CalenderViewActivity.class);
			Bundle bundles = new Bundle();
			String origin = btnOrigin.getText().toString();
			bundles.putString("departure_date", btnDepartureDate.getText().toString());
			if("请选择".equals(origin)){
				Toast.makeText(getApplicationContext(), "请选择起始地!", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty preDate means the presale request has not produced a date. An empty info
			// text then points to a failed request; any other text means the origin has no sale
			// window.
			if(preDate==null||"".equals(preDate)){
				String message = tvQueryTripsInfo.getText().toString();
				if(message==null||"".equals(message)){
					Toast.makeText(getApplicationContext(), "网络连接异常!", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "起始地无预售时间,请更换起始地!", Toast.LENGTH_SHORT).show();
				}
				return;
			}else if(preDate.equals(todayDate)){
				Toast.makeText(getApplicationContext(), "起始地无预售时间,请更换起始地!", Toast.LENGTH_SHORT).show();
				return;
			}
			// end_date bounds the calendar's selectable range, and message carries the sale-window
			// notice.
			bundles.putString("end_date", preDate);
			bundles.putString("message", source);
			intent.putExtras(bundles);
			startActivityForResult(intent, R.id.btnDepartureDate);//requestCode
			break;
		case R.id.btnQueryTrips:
			Bundle bundle = new Bundle();
			origin = btnOrigin.getText().toString();
			String reach_places = btnReachPlaces.getText().toString();
			if("请选择".equals(origin)||"请选择".equals(reach_places)){
				Toast.makeText(getApplicationContext(), "请选择起始地和到达地!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(preDate==null){
				Toast.makeText(getApplicationContext(),"网络连接异常!", Toast.LENGTH_SHORT).show();
				return;
			}else if(preDate.equals(todayDate)){
				Toast.makeText(getApplicationContext(), "起始地无预售时间,请更换起始地!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			// The tags hold the depot codes set in onStart; the visible text holds only the names.
			bundle.putString("startDepotCode", btnOrigin.getTag().toString());
			bundle.putString("arrivalDepotCode", btnReachPlaces.getTag().toString());
			//将出发地/到达地/出发日期/还多少天可订票传递到QueryTripsActivity界面
			bundle.putString("beginTime", btnDepartureDate.getText().toString());
			bundle.putString("origin", origin);
			bundle.putString("reach_places", reach_places);
			bundle.putString("end_date",preDate);
			
			openActivity(QueryTripsActivity.class, bundle);
			
			break;
			
		case R.id.selectorigin:
			Bundle bundle1 = new Bundle();
			bundle1.putString("reach_places", btnReachPlaces.getText().toString());
			bundle1.putString("arrivalDepotCode",""+btnReachPlaces.getTag());
			// The current destination is sent along, so OriginActivity can pass it back together
			// with the newly chosen origin.
			openActivity(OriginActivity.class, bundle1);
			break;
			
		case R.id.selectreached:
			Bundle bundle2 = new Bundle();
			bundle2.putString("origin", btnOrigin.getText().toString());
			bundle2.putString("startDepotCode", ""+btnOrigin.getTag());
			// The mirror of the origin case: the current origin travels with the request, so it
			// comes back with the chosen destination.
			openActivity(ReachPlacesActivity.class, bundle2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible, so the fields are reapplied and the
		// presale request is sent again on every return.
		origin_cityName = getIntent().getStringExtra("origin");
		String origin_cityVosCode = getIntent().getStringExtra("startDepotCode");
		String reach_cityName = getIntent().getStringExtra("reach_places");
		String reach_cityVosCode = getIntent().getStringExtra("arrivalDepotCode");
		
		//取出保存的历史纪录
		List<History> listOrigin = SharedPreferencesUtils.getParam(this, "origin");
		List<History> listReach = SharedPreferencesUtils.getParam(this, "reach_places");
		
		if(listOrigin!=null){
			// An intent extra always wins over the history entry.
			origin_cityName = getIntent().getStringExtra("origin")==null ? listOrigin.get(0).getName() : getIntent().getStringExtra("origin");
			if(getIntent().getStringExtra("startDepotCode")==null){
				origin_cityVosCode = listOrigin.get(0).getStartDepotCode();
			} else{
				origin_cityVosCode=getIntent().getStringExtra("startDepotCode");
			}
			btnOrigin.setText(origin_cityName);
			btnOrigin.setTag(origin_cityVosCode);
		}
		
		if(listReach!=null){
			if(getIntent().getStringExtra("reach_places")==null){
				reach_cityName = listReach.get(0).getName();
			}else{
				reach_cityName=getIntent().getStringExtra("reach_places");
			}
			if(getIntent().getStringExtra("arrivalDepotCode")==null){
				// The destination code is also read through getStartDepotCode on the history
				// entry.
				reach_cityVosCode = listReach.get(0).getStartDepotCode();
			}else{
				reach_cityVosCode=getIntent().getStringExtra("arrivalDepotCode");
			}
			btnReachPlaces.setText(reach_cityName);
			btnReachPlaces.setTag(reach_cityVosCode);
		}
		
		// Covers the case with no saved history, where only the intent values are applied.
		if (reach_cityName != null) {
			btnReachPlaces.setText(reach_cityName);
			btnReachPlaces.setTag(reach_cityVosCode);
		}
		// The presale query is sent only when an origin name is known, because it needs the
		// origin's code.
		if (origin_cityName != null) {
			btnOrigin.setText(origin_cityName);
			btnOrigin.setTag(origin_cityVosCode);
			Map<String,Object> paramMap = new HashMap<String, Object>();
			paramMap.put("startDepotCode", origin_cityVosCode);//起始地编码
			new XHttp("https://www.ticketing.example/com/yxd/pris/openapi/queryPreDate.action", this, this.getApplication(), paramMap){
				protected CustomerProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog=CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}
				
				@Override
				public void onResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject jsonObject = (JSONObject) json.get("values");
						preDate = jsonObject.get("preDate").toString();//起始地可售天数
						serverDate = jsonObject.get("serverDate").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onPostExecute(String result) {
					dialog.stopProgressDialog();
					/*计算可售日期*/
					String today = TimeUtils.DATE_FORMAT_DATE.format(new Date());//当前时间
					String origin = (String) btnOrigin.getText();//出发地
					// Skips the calculation when the server date is missing or the origin still
					// shows the please_select placeholder.
					if(serverDate!=null&&!"".equals(serverDate)&&!getResources().getString(R.string.please_select).equals(origin)){
						try {
							Date date = TimeUtils.DEFAULT_DATE_FORMAT.parse(serverDate);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							// The last bookable date is the server date plus preDate days, and an
							// empty preDate counts as 1 day; for example, a count of "7" yields
							// the date a week after the server date.
							cal.add(Calendar.DAY_OF_MONTH, preDate!=null&&!"".equals(preDate) ? Integer.parseInt(preDate) : 1);
							preDate = TimeUtils.DATE_FORMAT_DATE.format(cal.getTime());
							// A last date equal to today means there is no presale window, so a
							// red warning replaces the range.
							if(!preDate.equals(today)){
								source=origin_cityName+"可售日期为<FONT COLOR='#FFA500'>"+today+"</FONT>至<FONT COLOR='#FFA500'>"+preDate+"</FONT>";
							}else{
								source="<FONT COLOR='#FF0000'>起始地无预售时间,请更换起始地!</FONT>";
							}
							tvQueryTripsInfo.setText(Html.fromHtml(source));
						} catch (ParseException e) {
							// If the server date does not match DEFAULT_DATE_FORMAT, the raw
							// string is shown instead.
							tvQueryTripsInfo.setText(serverDate);
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press goes to MainActivity and is consumed; repeats from a held key
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			openActivity(MainActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
