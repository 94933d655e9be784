/*
 * Shows one chosen bus trip, fetches its prices and insurance option from the server, turns the
 * guests passed in the intent into passenger rows, and submits them as an order. onCreate first
 * launches an asynchronous profile check, then binds views, copies the search extras and starts
 * the trip query in setOnListeners. The query's onPostExecute fills eModel, the ticket-type text,
 * data, passengers and the adapter, and the adapter receives the same passengers list that the
 * submit button later serialises. On a "success" reply the payment screen opens. The back key and
 * the top bar both rebuild the search extras and return to the trip list.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvemex.app.R;
import com.garvemex.app.adapter.FillOrdersAdapter;
import com.garvemex.app.bean.EditOrderInfoModel;
import com.garvemex.app.bean.TCommonguest;
import com.garvemex.app.bean.TOrderPassenger;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购票,填写购票信息页面
 */
public class FillOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	private Button topbar,btnAddPassengers,btnSubmit;
	private ListView lvPassenger;
	private TextView tvStartDepotName,tvArrivalDepotName,tvDate,tvTicket;
	private TextView tvInsPrice;
	private TextView tvTotalPrice;
	private TextView tvInsAgreement;
	/**
	 * One display map per guest, with keys passenger, id, ticketType, withTheChildren and
	 * passengerInsurance. It stays null until a trip query returns at least one guest, and the
	 * submit button uses that null check to decide whether passengers were chosen.
	 */
	private List<Map<String, Object>> data;
	private FillOrdersAdapter fillOrdersAdapter;
	
	/** 乘客信息，用于提交订单对象封装*/
	private List<TOrderPassenger> passengers;
	/** 标识车次实体类*/
	private EditOrderInfoModel eModel;
	/**上下文*/
	private Context context;
	
	/**
	 * Search parameters copied from the intent in initData. They are only forwarded, either back
	 * to QueryTripsActivity or on to AddPassengersActivity.
	 */
	private String startDepotCode;
	private String arrivalDepotCode;
	private String beginTime;
	private String origin;
	private String reach_places;
	private String end_date;
	
	/**
	 * Maps each guest id to its TCommonguest. It is public and static, so it outlives this
	 * activity, and it is replaced by a new map on every successful trip query, even when the
	 * guest list is empty.
	 */
	public static Map<String,Object> map_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_orders);
		context = FillOrdersActivity.this;
		/** 检查用户状态  */
		checkPersonData();
		// Views must be bound before setOnListeners, which writes to them and starts the trip
		// query. checkPersonData above only launches a request, so its dialog can appear later,
		// after the screen is built.
		findViewByIds();
		initData();
		setOnListeners();
	}

	/**
	 * findViewById
	 */
	@Override
	protected void findViewByIds() {
		topbar=(Button)findViewById(R.id.topbar);
		lvPassenger=(ListView)findViewById(R.id.lvPassenger);
		btnAddPassengers=(Button)findViewById(R.id.btnAddPassengers);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		tvStartDepotName=(TextView)findViewById(R.id.tvStartDepotName);
		tvArrivalDepotName=(TextView)findViewById(R.id.tvArrivalDepotName);
		tvDate=(TextView) findViewById(R.id.tvDate);
		tvTicket=(TextView) findViewById(R.id.tvTicket);
		tvInsPrice=(TextView) findViewById(R.id.tvInsPrice);
		tvTotalPrice=(TextView) findViewById(R.id.tvTotalPrice);
		tvInsAgreement=(TextView) findViewById(R.id.tvInsAgreement);
	}

	/**
	 * Init Data
	 */
	protected void initData() {
		// Missing extras come back as null and are forwarded unchanged.
		startDepotCode=getIntent().getStringExtra("startDepotCode");
		arrivalDepotCode=getIntent().getStringExtra("arrivalDepotCode");
		beginTime=getIntent().getStringExtra("beginTime");
		origin=getIntent().getStringExtra("origin");
		reach_places=getIntent().getStringExtra("reach_places");
		end_date=getIntent().getStringExtra("end_date");
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		//填写购票信息路线名字
		String startDepotName=getIntent().getStringExtra("startDepotName");
		String arrivalDepotName=getIntent().getStringExtra("arrivalDepotName");
		tvStartDepotName.setText(startDepotName);
		tvArrivalDepotName.setText(arrivalDepotName);
		//标识车次
		String fcrq = getIntent().getStringExtra("fcrq");
		String fcsk = getIntent().getStringExtra("fcsk");
		String bcbh = getIntent().getStringExtra("bcbh");
		String scdbm = getIntent().getStringExtra("scdbm");
		String ddzbm = getIntent().getStringExtra("ddzbm");
		String bcjtbm = getIntent().getStringExtra("bcjtbm");
		String regsName = getIntent().getStringExtra("regsName");
		
		final Map<String,Object> paramMap=new HashMap<>();
		paramMap.put("regsName", regsName);
		paramMap.put("fcrq", fcrq);
		paramMap.put("fcsk", fcsk);
		paramMap.put("bcbh", bcbh);
		paramMap.put("scdbm", scdbm);
		paramMap.put("ddzbm", ddzbm);
		paramMap.put("bcjtbm", bcjtbm);
		// onResult parses the reply into eModel and info, and onPostExecute reads those fields to
		// fill the screen or show a message.
		new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/queryTicketByBcbh.action",FillOrdersActivity.this, getApplication(),paramMap){
			CustomerProgressDialog dialog;
			String info;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = CustomerProgressDialog.createDialog(context);
		        dialog.startProgressDialog();
			}
			
			@Override
			public void onResult(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// The reply must hold a values object. The whole object is deserialised into
					// EditOrderInfoModel, and info is read from values.result. If parsing throws,
					// the trace is printed, eModel keeps its earlier value (null on first load)
					// and info may stay null.
					String valuesJson = jsonObject.get("values").toString(); 
					info = ((JSONObject)jsonObject.get("values")).get("result").toString();
					eModel = new Gson().fromJson(valuesJson, EditOrderInfoModel.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				dialog.stopProgressDialog();
				// With no model, the server's result text is shown as a toast only when it is
				// non-null and non-empty. Otherwise nothing is shown.
				if(eModel!=null){
					//行车时间
					tvDate.setText(Html.fromHtml("发车时间：<FONT COLOR='#FF4E00'>"+fcrq+" "+fcsk+"</FONT>"));
					//是否保险
					if("1".equals(eModel.getIsBx())){
						tvInsPrice.setText("险种:交通意外保险");
						tvInsPrice.setVisibility(View.VISIBLE);
						tvInsAgreement.setVisibility(View.VISIBLE);
					}else{
						tvInsPrice.setVisibility(View.GONE);
						tvInsAgreement.setVisibility(View.GONE);
					}
					// The flags tell the adapter whether half and student tickets may be chosen.
					// The Str values are display text, and the Info values are numeric strings for
					// BigDecimal that stay "0" when a ticket is not sold. Example: isBjp "1" with
					// halfPrice "" gives banPiaoStr "0" and banPiaoInfo "0", while isBjp "0" gives
					// banPiaoStr "不售" and leaves banPiaoInfo at "0".
					boolean banPiao=false;
					boolean isXsp = false;
					String banPiaoStr="";
					String isXspStr="";
					String banPiaoInfo="0";
					String isXspInfo="0";
					if("1".equals(eModel.getIsBjp())){
						banPiao=true;
						if(eModel.getBusCodeModel().getHalfPrice()!=null&&!"".equals(eModel.getBusCodeModel().getHalfPrice())){
							banPiaoStr=(eModel.getBusCodeModel().getHalfPrice());
						}else{
							banPiaoStr=("0");
						}
						if(eModel.getBusCodeModel().getHalfPrice()!=null&&!"".equals(eModel.getBusCodeModel().getHalfPrice())){
							banPiaoInfo=(eModel.getBusCodeModel().getHalfPrice());
						}else{
							banPiaoInfo=("0");
						}
						
					}else{
						banPiaoStr="不售";
						banPiao=false;
					}
					
					// Same rule for student tickets, driven by isXsp and studentPrice.
					if("1".equals(eModel.getIsXsp())){
						isXsp=true;
						if(eModel.getBusCodeModel().getStudentPrice()!=null&&!"".equals(eModel.getBusCodeModel().getStudentPrice())){
							isXspStr=(eModel.getBusCodeModel().getStudentPrice());
						}else{
							isXspStr=("0");
						}
						if(eModel.getBusCodeModel().getStudentPrice()!=null&&!"".equals(eModel.getBusCodeModel().getStudentPrice())){
							isXspInfo=(eModel.getBusCodeModel().getStudentPrice());
						}else{
							isXspInfo=("0");
						}
					}else{
						isXspStr="不售";
						isXsp=false;
					}
					// Used both as display text and as new BigDecimal(price) for the adapter,
					// which throws NumberFormatException unless this is a numeric string.
					String price=eModel.getBusCodeModel().getFullPrice();
					//票种
					String source="全票(<FONT COLOR='#0085ff'>"+price+"</FONT>)/半票(<FONT COLOR='#0085ff'>"+banPiaoStr+
									"</FONT>)/学生票(<FONT COLOR='#0085ff'>"+isXspStr+"</FONT>)";
					tvTicket.setText(Html.fromHtml(source));
					//票种及乘客
					List<TCommonguest> tCommonguests = (List<TCommonguest>) getIntent().getSerializableExtra("tCommonguests");
					map_name=new HashMap<String, Object>();
					if(tCommonguests!=null&&tCommonguests.size()>0){
						// data and passengers are created only when at least one guest exists.
						// Otherwise they keep their earlier values, null on first load, so submit
						// shows the choose-passenger toast.
						data = new ArrayList<>();
						passengers=	new ArrayList<>();
						for(TCommonguest tc:tCommonguests){
							Map<String,Object> map = new HashMap<>();
							// Each guest starts as a full-price ticket (type "0") with no child,
							// an insurance price of "0", and the trip's insurance flag. The
							// display map mirrors this with "全票" and "否".
							TOrderPassenger tp = new TOrderPassenger();
							map_name.put(tc.getId(), tc);
							tp.setCname(tc.getName());
							tp.setTopId(tc.getId());
							tp.setIdType("1101");
							tp.setIdCode(tc.getPid());
							tp.setInsPrice("0");
							tp.setPhone(tc.getPhone());
							//默认无儿童
							tp.setPsgBabyFlg("0");
							tp.setPsgInsuranceFlg(eModel.getIsBx());
							tp.setTicketType("0");
							tp.setPiaoPrice(eModel.getBusCodeModel().getFullPrice());
							map.put("passenger", tc.getName());
							map.put("id", tc.getId());
							map.put("ticketType","全票");
							map.put("withTheChildren", "否");
							map.put("passengerInsurance", "5");
							data.add(map);
							passengers.add(tp);
						}
					}
					// Guest count for the adapter, 0 when no list was passed.
					int size=0;
					if(tCommonguests!=null){
						size=tCommonguests.size();
					}
					// The adapter gets the same passengers list object that submit later reads,
					// along with the full, half and student prices and the trip's insurance flag
					// and map.
					if(data!=null){
						fillOrdersAdapter = new FillOrdersAdapter(FillOrdersActivity.this, 
								data, banPiao, isXsp, size, passengers, new BigDecimal(price), new BigDecimal(banPiaoInfo), new BigDecimal(isXspInfo),
								eModel.getIsBx(),
								eModel.getInsMap());
						lvPassenger.setAdapter(fillOrdersAdapter);
					}

				}else{
					if(info!=null&&!"".equals(info)){
						Toast.makeText(FillOrdersActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
		
		// Listeners are set right after the query starts, without waiting for its reply. Tapping
		// submit before the reply arrives therefore finds data null.
		lvPassenger.setOnItemClickListener(this);
		btnAddPassengers.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvInsAgreement.setOnClickListener(this);
	}
	
	/**
	 * 选择乘客
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row opens the same picker, whatever position was tapped.
		openActivity(SpinnerDialogActivity.class);
	}

	/**
	 * button click
	 */
	@Override
	public void onClick(View v) {
		// A fresh bundle is filled only by the branch that needs it.
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.topbar:
			bundle.putString("startDepotCode", startDepotCode);
			bundle.putString("arrivalDepotCode", arrivalDepotCode);
			bundle.putString("beginTime", beginTime);
			bundle.putString("origin", origin);
			bundle.putString("reach_places", reach_places);
			bundle.putString("end_date", end_date);
			// Returns to the trip list with the original search, then finishes. onKeyDown does the
			// same for the back key.
			openActivity(QueryTripsActivity.class,bundle);
			finish();
			break;
		case R.id.btnAddPassengers:
			// Forwards every trip and search extra to AddPassengersActivity without finishing, so
			// this screen stays on the back stack.
			bundle.putString("startDepotName", getIntent().getStringExtra("startDepotName"));
			bundle.putString("arrivalDepotName", getIntent().getStringExtra("arrivalDepotName"));
			bundle.putString("fcrq", getIntent().getStringExtra("fcrq"));
			bundle.putString("fcsk", getIntent().getStringExtra("fcsk"));
			bundle.putString("bcbh", getIntent().getStringExtra("bcbh"));
			bundle.putString("scdbm", getIntent().getStringExtra("scdbm"));
			bundle.putString("ddzbm", getIntent().getStringExtra("ddzbm"));
			bundle.putString("bcjtbm", getIntent().getStringExtra("bcjtbm"));
			bundle.putString("regsName", getIntent().getStringExtra("regsName"));
			bundle.putString("startDepotCode", startDepotCode);
			bundle.putString("arrivalDepotCode", arrivalDepotCode);
			bundle.putString("beginTime", beginTime);
			bundle.putString("origin", origin);
			bundle.putString("reach_places", reach_places);
			bundle.putString("end_date", end_date);
			bundle.putString("busCodeType", getIntent().getStringExtra("busCodeType"));
			openActivity(AddPassengersActivity.class,bundle);
			break;
		case R.id.btnSubmit:
			// data is non-null only after a query that had guests, and passengers was created in
			// the same step, so the loop below has a list to read.
			if(data!=null){
				Map<String,Object> paramMap = new HashMap<>();
				// Trip fields are sent with the busInfoModel. prefix. busCodeType goes as sfzx,
				// and the depot names go as scd and ddz.
				paramMap.put("busInfoModel.regsName", getIntent().getStringExtra("regsName"));
				paramMap.put("busInfoModel.fcrq", getIntent().getStringExtra("fcrq"));
				paramMap.put("busInfoModel.fcsk", getIntent().getStringExtra("fcsk"));
				paramMap.put("busInfoModel.bcbh", getIntent().getStringExtra("bcbh"));
				paramMap.put("busInfoModel.scdbm", getIntent().getStringExtra("scdbm"));
				paramMap.put("busInfoModel.ddzbm", getIntent().getStringExtra("ddzbm"));
				paramMap.put("busInfoModel.sfzx", getIntent().getStringExtra("busCodeType"));
				paramMap.put("busInfoModel.bcjtbm", getIntent().getStringExtra("bcjtbm"));
				paramMap.put("busInfoModel.ddz", getIntent().getStringExtra("arrivalDepotName"));
				paramMap.put("busInfoModel.scd", getIntent().getStringExtra("startDepotName"));
				// Each passenger becomes indexed form keys in list order. For example, two
				// passengers yield passengers[0].cname and passengers[1].cname.
				for(int i=0;i<passengers.size();i++){
					TOrderPassenger p = passengers.get(i);
					paramMap.put("passengers["+i+"].cname", p.getCname());
					paramMap.put("passengers["+i+"].idType", p.getIdType());
					paramMap.put("passengers["+i+"].idCode", p.getIdCode());
					paramMap.put("passengers["+i+"].phone", p.getPhone());
					paramMap.put("passengers["+i+"].ticketType", p.getTicketType());
					paramMap.put("passengers["+i+"].psgBabyFlg", p.getPsgBabyFlg());
					paramMap.put("passengers["+i+"].psgInsuranceFlg", p.getPsgInsuranceFlg());
					paramMap.put("passengers["+i+"].insPrice", p.getInsPrice());
					paramMap.put("passengers["+i+"].insTypeCode", p.getInsTypeCode());
				}
				new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/addOrder.action",FillOrdersActivity.this,getApplication(),paramMap){
					protected CustomerProgressDialog dialog;
					private String orderInfoStr;
					private String resultStr;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog = CustomerProgressDialog.createDialog(context);
				        dialog.startProgressDialog();
					}

					@Override
					public void onResult(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// values must be an object holding orderInfo and result. If either is
							// missing, the exception leaves resultStr null, and onPostExecute then
							// shows nothing.
							JSONObject valuesJson = (JSONObject) jsonObject.get("values"); 
							orderInfoStr = valuesJson.get("orderInfo").toString();
							resultStr = valuesJson.get("result").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					protected void onPostExecute(String result) {
						dialog.stopProgressDialog();
						// "success" opens PaymentActivity with the order info and route extras,
						// then finishes. "onLogin" and "overDepartTime" show fixed toasts, any
						// other non-null result is shown as is, and null shows nothing.
						if("success".equals(resultStr)){
							Toast.makeText(FillOrdersActivity.this, "成功创建订单!", Toast.LENGTH_SHORT).show();
							Bundle bundle=new Bundle();
							bundle.putString("orderInfoStr", orderInfoStr);
							//路线名字
							bundle.putString("startDepotName",getIntent().getStringExtra("startDepotName"));
							bundle.putString("arrivalDepotName",getIntent().getStringExtra("arrivalDepotName"));
							//标识车次
							bundle.putString("bcbh", getIntent().getStringExtra("bcbh"));
							bundle.putString("fcrq", getIntent().getStringExtra("fcrq"));
							bundle.putString("fcrq", getIntent().getStringExtra("fcrq"));
							bundle.putString("fcsk", getIntent().getStringExtra("fcsk"));
							openActivity(PaymentActivity.class,bundle);
							finish();
						}else if("onLogin".equals(resultStr)){
							Toast.makeText(FillOrdersActivity.this, "用户未登录!", Toast.LENGTH_SHORT).show();
						}else if("overDepartTime".equals(resultStr)){
							Toast.makeText(FillOrdersActivity.this, "售票结束!", Toast.LENGTH_SHORT).show();
						}else if(resultStr!=null){
							Toast.makeText(FillOrdersActivity.this, resultStr, Toast.LENGTH_SHORT).show();
							resultStr.contains("重新登录");
						}
					}
				}.execute();
			}else{
				Toast.makeText(this, "请选择乘客！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvInsAgreement:
			openActivity(InsAgreementActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled. It mirrors the top bar and returns true to
		// consume the key, while repeats from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Bundle bundle=new Bundle();
			bundle.putString("startDepotCode", startDepotCode);
			bundle.putString("arrivalDepotCode", arrivalDepotCode);
			bundle.putString("beginTime", beginTime);
			bundle.putString("origin", origin);
			bundle.putString("reach_places", reach_places);
			bundle.putString("end_date", end_date);
			openActivity(QueryTripsActivity.class,bundle);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 获取总金额
	 * @return
	 */
	public TextView getTvTotalPrice() {
		// Returns the total price view. Nothing in this activity writes its text.
		return tvTotalPrice;
	}

	/**
	 * 设置总金额
	 * @param tvTotalPrice
	 */
	public void setTvTotalPrice(TextView tvTotalPrice) {
		this.tvTotalPrice = tvTotalPrice;
	}

	/**
	 * 获取乘客数据
	 * @return
	 */
	public List<TOrderPassenger> getPassengers() {
		// Returns the live list shared with the adapter. It is null until a trip query returns
		// guests.
		return passengers;
	}

	public void setPassengers(List<TOrderPassenger> passengers) {
		this.passengers = passengers;
	}
	
	/**
	 * 是否完善资料查询
	 */
	private void checkPersonData(){
		// Sends an empty parameter map and reads values.member trueName, pid and phone. The
		// completion dialog appears only when all three were read and at least one is an empty
		// string.
		new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/detailPersonalData.action",FillOrdersActivity.this, getApplication(),new HashMap<String, Object>()){
			private String realName;
			private String idCard;
			private String phoneNum;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			public void onResult(String result) {
				JSONObject valuesJson;
				JSONObject member;
				try {
					valuesJson = (JSONObject) new JSONObject(result).get("values");
					member = (JSONObject) valuesJson.get("member");
					realName=member.get("trueName").toString();
					idCard=member.get("pid").toString();
					phoneNum=member.get("phone").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				// A parse failure leaves a field null, which skips the check entirely. A JSON null
				// is read through toString as the text "null", which checkUserInfo does not count
				// as empty.
				if(realName!=null&&idCard!=null&&phoneNum!=null){
					boolean flag=checkUserInfo(realName,idCard,phoneNum);
					if(flag){
						dialog();
					}
				}
				
			}
		}.execute();
	}
	
	/**
	 * 提示完善资料
	 */
	private void dialog(){
		// Both buttons leave this screen: the positive one opens the profile editor and finishes,
		// and the negative one just finishes.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final AlertDialog dia=builder.create();	
		builder.setMessage("资料不全，请访问个人资料进行修改,确定要跳转吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fetches the profile again to fill the editor's fields. If any of the eight
				// member keys is absent, JSONException is thrown before openActivity, and this
				// activity stays open.
				new XHttp("https://www.bus-tickets.example/com/yxd/pris/openapi/detailPersonalData.action",context, getApplication(),new HashMap<String, Object>()){
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					
					@Override
					public void onResult(String result) {
						JSONObject valuesJson;
						JSONObject member;
						try {
							Bundle bundle=new Bundle();
							valuesJson = (JSONObject) new JSONObject(result).get("values");
							member = (JSONObject) valuesJson.get("member");
							bundle.putString("memId",member.get("memId").toString());
							bundle.putString("etUserName",member.get("userName").toString());
							bundle.putString("etRealName",member.get("trueName").toString());
							bundle.putString("etIdCard",member.get("pid").toString());
							bundle.putString("etIphone",member.get("phone").toString());
							bundle.putString("etEmail",member.get("email").toString());
							bundle.putString("etAddress",member.get("address").toString());
							bundle.putString("etZipCode",member.get("postcode").toString());
					
							openActivity(PersonalDetailActivity.class,bundle);
							dia.dismiss();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dia.dismiss();
				finish();
			}
				
		});
		builder.create().show();
	}
	
	/**
	 * 查询个人资料是否完善
	 * @param realName
	 * @param idCard
	 * @param phoneNum
	 * @return
	 */
	private boolean checkUserInfo(String realName,String idCard,String phoneNum){
		// Returns true when the profile is incomplete, meaning any argument equals "". Example:
		// ("A", "", "x") returns true, so the dialog is shown.
		if("".equals(realName)||"".equals(idCard)||"".equals(phoneNum)){
			return true;
		}else{
			return false;
		}
	}

	/** 
	 * 返回提示文本
	 * @return
	 */
	public TextView getTvInsPrice() {
		// Exposes the insurance label view, which the trip query shows or hides.
		return tvInsPrice;
	}
	
	
}
