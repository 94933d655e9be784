/*
 * Shows one order's details, all passed in as Intent string extras, lists its passengers in an
 * expandable list built from a JSON array, and offers payment or cancellation. onCreate binds the
 * views before setOnListeners fills them and attaches the click handlers. The passenger JSON is
 * parsed by Gson into OrderUserModel objects. Each passenger adds one group map (name and ID code)
 * and a one-element child list (seat, price, child flag, ticket type, insurance) to the shared
 * groupData and childData lists, which the adapters read. Payment passes station, amount and order
 * id to APKActivity. Cancellation asks for confirmation, posts the order id through XHttp and, on
 * a "success" result, opens MyOrderActivity.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.R;
import com.garvemex.app.adapter.OrdermentAdapter;
import com.garvemex.app.adapter.PaymentAdapter;
import com.garvemex.app.bean.OrderUserModel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.uppayplugin.APKActivity;
import com.garvemex.app.utils.OrderStateEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 *
 */
public class DetailOrderActivity extends BaseActivity implements View.OnClickListener  {
	// activity上下文
	private Context context;
	/**
	 * Filled once from Intent extras; etStation and etOrderMoney are read back in onClick to build
	 * the payment Bundle.
	 */
	private TextView etGetNo,etGetPwd,etOrderNo,etStation,etCarNo,etDate,etOrderDate,etOrderMoney,etTicketMoney,etPayState,etOrderState,etCyxMoney;
	private ExpandableListView elGuestList;
	//适配器
	private OrdermentAdapter adapter;
	/**
	 * Wraps the same groupData and childData lists, but setOnListeners replaces it as the list's
	 * adapter with an OrdermentAdapter.
	 */
	private PaymentAdapter elGuestAdapter;
	//组集合
	private List<Map<String, String>> groupData=new ArrayList<Map<String,String>>(); 
	//子集合
	private List<List<Map<String, String>>> childData=new ArrayList<List<Map<String, String>>>(); 
	//支付和取消订单按钮栏
	private LinearLayout btnLineId;
	//支付，取消订单，返回
	private Button btnPayment,btnCalOrder,topbar;
	//订单ID
	private String orderId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_order);	
		context=this;
		this.findViewByIds();
		this.setOnListeners();
		// Read after setOnListeners has run, but it is used only in click handlers, which cannot
		// fire until onCreate has returned.
		orderId=getIntent().getStringExtra("etOrderId").toString();
	}
	
	/**
	 * 组件初始化
	 */
	@Override
	protected void findViewByIds() {
		topbar=(Button) this.findViewById(R.id.topbar);
		etOrderNo=(TextView) this.findViewById(R.id.etOrderNo);
		etStation=(TextView) this.findViewById(R.id.etStation);
		etCarNo=(TextView) this.findViewById(R.id.etCarNo);
		etDate=(TextView) this.findViewById(R.id.etDate);
		etOrderDate=(TextView) this.findViewById(R.id.etOrderDate);
		etOrderMoney=(TextView) this.findViewById(R.id.etOrderMoney);
		etTicketMoney=(TextView) this.findViewById(R.id.etTicketMoney);
		etCyxMoney=(TextView) this.findViewById(R.id.etCyxMoney);
		etPayState=(TextView) this.findViewById(R.id.etPayState);
		etOrderState=(TextView) this.findViewById(R.id.etOrderState);
		etGetNo=(TextView) this.findViewById(R.id.etGetNo);
		etGetPwd=(TextView) this.findViewById(R.id.etGetPwd);
		elGuestList=(ExpandableListView) this.findViewById(R.id.elGuestList);
		// Created while both lists are still empty; they are filled later in setOnListeners.
		elGuestAdapter=new PaymentAdapter(this, groupData, childData);
		elGuestList.setAdapter(elGuestAdapter);
		btnLineId=(LinearLayout) this.findViewById(R.id.btnLineId);
		btnPayment=(Button) this.findViewById(R.id.btnPayment);
		btnCalOrder=(Button) this.findViewById(R.id.btnCalOrder);
	}
	
	/**
	 * 组建设置值和事件监听
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void setOnListeners() {
		String orderNo=getIntent().getStringExtra("etOrderNo").toString();
		// Html.fromHtml renders any markup in the order number as styled text rather than raw
		// tags.
		etOrderNo.setText(Html.fromHtml(orderNo));
		etStation.setText(getIntent().getStringExtra("etStation").toString());
		etCarNo.setText(getIntent().getStringExtra("etCarNo").toString());
		etDate.setText(getIntent().getStringExtra("etDate").toString());
		etOrderDate.setText(getIntent().getStringExtra("etOrderDate").toString());
		etOrderMoney.setText(getIntent().getStringExtra("etOrderMoney").toString());
		etTicketMoney.setText(getIntent().getStringExtra("etTicketMoney").toString());
		etCyxMoney.setText(getIntent().getStringExtra("etCyxMoney").toString());
		// Only "005001" shows as unpaid; any other code, including an empty one, shows as paid.
		if("005001".equals(getIntent().getStringExtra("etPayState").toString())){
			etPayState.setText("未支付");
		}else{
			etPayState.setText("已支付");
		}
		etOrderState.setText(OrderStateEnum.getCodeValue(getIntent().getStringExtra("etOrderState").toString()));
		etGetNo.setText(getIntent().getStringExtra("etGetNo").toString());
		etGetPwd.setText(getIntent().getStringExtra("etGetPwd").toString());
		//订单详情
		String orderUserList=getIntent().getStringExtra("orderInfoList").toString();
		Gson gson=new Gson();
		// The anonymous TypeToken keeps the generic type, so Gson builds a List of OrderUserModel
		// instead of untyped maps.
		List<OrderUserModel> data=gson.fromJson(orderUserList, new TypeToken<List<OrderUserModel>>() {
		}.getType());
		for(OrderUserModel p:data){
			Map<String, String> mapGroup=new HashMap<String, String>();
			// The map is added before it is filled; the list holds the same reference, so the puts
			// below still appear in it.
			groupData.add(mapGroup);
			mapGroup.put("TicketInfo", p.getPsgName()+"("+p.getIdCode()+")");
			List<Map<String, String>> listChild=new ArrayList<Map<String,String>>();
			Map<String, String> mapChild=new HashMap<String, String>();
			listChild.add(mapChild);
			mapChild.put("Seat", p.getSeatCode());
			mapChild.put("Price", p.getPrice());
			if(p.getPsgBabyFlag().equals("0")){
				mapChild.put("IsChildren", "不携童");
			}else{
				mapChild.put("IsChildren", "携童");
			}
			// "0" gives a full ticket and "1" a half ticket; every other value, including unknown
			// codes, is labelled as a student ticket.
			if(p.getTicketType().equals("0")){
				mapChild.put("TicketType", "全票");
			}else if(p.getTicketType().equals("1")){
				mapChild.put("TicketType", "半票");
			}else{
				mapChild.put("TicketType", "学生票");
			}
			// An empty insurance price shows "0" with no unit, while for example "20" shows as
			// "20元".
			mapChild.put("PInsurance", "".equals(p.getInsPrice())?"0":(p.getInsPrice()+"元"));
			childData.add(listChild);
		}
		//给列表填充数据
		adapter=new OrdermentAdapter(this, groupData, childData);
		elGuestList.setAdapter(adapter);
		// The pay/cancel button bar is shown only when the order state is "001001" and is hidden
		// for every other state.
		if("001001".equals(getIntent().getStringExtra("etOrderState").toString())){
			btnLineId.setVisibility(View.VISIBLE);
		}else{
			btnLineId.setVisibility(View.GONE);
		}
		btnPayment.setOnClickListener(this);
		btnCalOrder.setOnClickListener(this);
		topbar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar:
			this.finish();
			break;
		case R.id.btnPayment:
			Bundle bundle=new Bundle();
			bundle.putString("Site", etStation.getText().toString());
			bundle.putString("OrderAmount", etOrderMoney.getText().toString());
			bundle.putString("orderId", orderId);
			this.openActivity(APKActivity.class, bundle);
			// Finishing after opening payment removes this detail screen from the back stack.
			this.finish();
			break;
		case R.id.btnCalOrder:
			dialog();
			break;
		default:
			break;
		}
	}
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定取消订单吗？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Object> paramMap=new HashMap<String, Object>();
				paramMap.put("orderId", orderId);
				// onResult stores the parsed result in the info field, and onPostExecute then
				// reads it to decide what to show.
				new XHttp("https://www.ticketapp.example/com/yxd/pris/openapi/orderCancel.action",context,getApplication(),paramMap){
					private String info;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					@Override
					public void onResult(String json) {
						try {
							JSONObject obj=new JSONObject(json);
							// Expects a response shaped like {"values":{"result":...}}; on a parse
							// error, info stays null and onPostExecute shows nothing.
							info=((JSONObject) obj.get("values")).get("result").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					protected void onPostExecute(String result) {
						// A null or empty result shows nothing; "success" shows a toast and moves
						// to the order list; any other text is shown to the user as a toast.
						if(info!=null&&!"".equals(info)){
							if("success".equals(info)){
								Toast.makeText(DetailOrderActivity.this, "取消订单成功!", Toast.LENGTH_SHORT).show();
								openActivity(MyOrderActivity.class);
								finish();
							}else{
								Toast.makeText(DetailOrderActivity.this, info, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}.execute();
			}
		});

		// The listener does nothing, so the dialog just closes and the order stays as it is.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}
}
