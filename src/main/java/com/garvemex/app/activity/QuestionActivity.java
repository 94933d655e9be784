/*
 * Shows the user's questions in a list loaded from a remote query, and lets them re-sort it by
 * title or date, open a search screen, add a question or jump to other sections. Each load builds
 * a parameter map and runs an XHttp task that shows a progress dialog. The task takes the
 * "resultList" array from the response's "values" object, and Gson turns it into QuestionModel
 * items for a QuestionAdapter. Tapping a row fetches that question's detail by its ID and passes
 * the fields in a Bundle to DetailQuestionActivity. The optional "theme" intent extra narrows
 * every list query.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.garvemex.app.R;
import com.garvemex.app.adapter.QuestionAdapter;
import com.garvemex.app.bean.QuestionModel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements View.OnClickListener   {

	/**
	 * Static, so the last chosen title order is shared by all instances of this activity in the
	 * process and survives leaving and reopening the screen; each tap on btn1 flips it before the
	 * query is sent.
	 */
	private static String sortTitle = "0";//排序字段 1升序 0降序
	/**
	 * Same toggle for btn3, kept separately so the title order and the date order don't affect
	 * each other.
	 */
	private static String sortDate = "0";//排序字段 1升序 0降序
	private Button topbar;//按钮
	private Button addPassenger;//添加新的问题
	private Button btn1;//标题排序
	private Button btn2;//查询
	private Button btn3;//日期排序
	private Context context;
	private LinearLayout etHome;//主页
	private LinearLayout etMyOrder;//我的订单
	private LinearLayout etCenter;//个人中心
	private LinearLayout etCpyd;//出票预订
	private TextView tvMessage;//查询提示
	/**
	 * The three underline images mark which of btn1, btn2 or btn3 was tapped last; each tap makes
	 * exactly one of them visible.
	 */
	private ImageView flagline1;
	private ImageView flagline2;
	private ImageView flagline3;
	private ListView listView1;//listview控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// Kept so the anonymous XHttp subclasses and the item listener can build dialogs and
		// adapters from this activity instead of their own this.
		context = this;
		// Views must be looked up before setOnListeners, which uses them and starts the first
		// query.
		findViewByIds();
		setOnListeners();
	}
	
	@Override
	protected void findViewByIds() {
		topbar=(Button)findViewById(R.id.topbar);//按钮
		addPassenger=(Button)findViewById(R.id.addPassenger);//添加新的问题
		btn1=(Button)findViewById(R.id.btn1);//标题排序
		btn2=(Button)findViewById(R.id.btn2);//查询
		btn3=(Button)findViewById(R.id.btn3);//日期排序
		tvMessage=(TextView)findViewById(R.id.tvMessage);//查询提示
		listView1=(ListView)findViewById(R.id.list1);//listView控件
		etHome = (LinearLayout)findViewById(R.id.etHome);//主页
		etCpyd = (LinearLayout)findViewById(R.id.etCpyd);//出票预订
		etMyOrder = (LinearLayout)findViewById(R.id.etMyOrder);//我的订单
		etCenter = (LinearLayout)findViewById(R.id.etCenter);//个人中心
      
	    flagline1=(ImageView)findViewById(R.id.flagline1);
		flagline2=(ImageView)findViewById(R.id.flagline2);
		flagline3=(ImageView)findViewById(R.id.flagline3);		
	}
	
	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);//按钮
		addPassenger.setOnClickListener(this);//添加新的问题
		btn1.setOnClickListener(this);//标题排序
		btn2.setOnClickListener(this);//查询
		btn3.setOnClickListener(this);//日期排序
		
		// The initial load sends no sortName or sortOrder, so the order is whatever the server
		// returns by default.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("isSearchAll", "N");//判断是否查所有(y/n)
		// The theme is sent only when the extra is present and non-empty, so an empty string
		// behaves like no filter.
		if (getIntent().getStringExtra("theme")!=null&&!"".equals(getIntent().getStringExtra("theme"))) {
			paramMap.put("theme", getIntent().getStringExtra("theme").toString());		
		}		
		new XHttp("https://www.questions.example/com/yxd/pris/openapi/queryTQuestion.action", this, getApplication(), paramMap) {
			
			// Created in onPreExecute and stopped in onPostExecute, so each task has its own
			// dialog.
			protected CustomerProgressDialog dialog;
			// Filled by onResult with the raw JSON text of the list; it stays null if parsing
			// fails, and onPostExecute then shows the empty message.
			String resultListJson;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = CustomerProgressDialog.createDialog(context);
				dialog.startProgressDialog();
			}
		
			@Override
			public void onResult(String result) {
				try {
					// Expects a top-level object whose "values" object holds "resultList"; a
					// missing key or a wrong type throws JSONException, which is only logged.
					JSONObject jsStr = new JSONObject(result);
					JSONObject data = (JSONObject) jsStr.get("values");
					resultListJson = data.get("resultList").toString();//resultList
					} catch (JSONException e) {
						e.printStackTrace();
				}
			}
			
		    @Override
		    protected void onPostExecute(String result) {		    	
		   	 // Gson returns null for a null string, so a failed parse ends in the else branch just
		   	 // like an empty list.
		   	 Gson gson = new Gson();
			  List<QuestionModel> data = 
		   						gson.fromJson(resultListJson, new TypeToken<List<QuestionModel>>() {}.getType());

		   	 if (data!=null&&data.size()>0) {		   	
		   		 listView1.setAdapter(new QuestionAdapter(context, data));	
					// The listener gets the same list as the adapter, so a clicked position
					// indexes the row that is shown.
					listView1.setOnItemClickListener(new ItemClickListener(data));
					listView1.setVisibility(View.VISIBLE);
					tvMessage.setVisibility(View.GONE);
				}else {
					listView1.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
				}				
			    // Stopped after the views are updated, on both branches.
			    dialog.stopProgressDialog();	
		     }
		}.execute();
		
		etHome.setOnClickListener(this);//主页
		etCpyd.setOnClickListener(this);//出票预订
		etMyOrder.setOnClickListener(this);//我的订单
		etCenter.setOnClickListener(this);//个人中心
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.topbar:
			// finish runs first, so this screen leaves the back stack before the personal center
			// opens.
			finish();
			openActivity(PersonalCenterActivity.class);
			break;	
			
		case R.id.addPassenger://添加新的问题
			openActivity(AddQuestionActivity.class);
			break;	
			
		case R.id.btn1://标题排序
			flagline1.setVisibility(View.VISIBLE);
			flagline2.setVisibility(View.INVISIBLE);
			flagline3.setVisibility(View.INVISIBLE);
			// Worked example: with sortTitle at "0", the first tap sends sortOrder "1" (ascending)
			// and the next tap sends "0".
			if (sortTitle.equals("0")) {
				sortTitle = "1";//升序
			}else {
				sortTitle = "0";//降序
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			if (getIntent().getStringExtra("theme")!=null&&!"".equals(getIntent().getStringExtra("theme"))) {
				paramMap.put("theme", getIntent().getStringExtra("theme").toString());		
			}			
			paramMap.put("isSearchAll", "N");//判断是否查所有(y/n)
			// Per the existing comment, sortName "0" selects the title field; btn3 sends "1" for
			// the date.
			paramMap.put("sortName", "0");//排序字段 0标题 1问题日期
			paramMap.put("sortOrder", sortTitle);//排序字段 1升序 0降序
			new XHttp("https://www.questions.example/com/yxd/pris/openapi/queryTQuestion.action", this, getApplication(), paramMap) {
				
				protected CustomerProgressDialog dialog;
				String resultListJson;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}
			
				@Override
				public void onResult(String result) {
					try {
						JSONObject jsStr = new JSONObject(result);
						JSONObject data = (JSONObject) jsStr.get("values");
						resultListJson = data.get("resultList").toString();//resultList
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			    @Override
			    protected void onPostExecute(String result) {		    	
			   	 Gson gson = new Gson();
				 List<QuestionModel> data = gson.fromJson(resultListJson, new TypeToken<List<QuestionModel>>() {}.getType());

			   	 if (data!=null&&data.size()>0) {
			   		 // Unlike the initial load, the re-sorted list's adapter is built with the
			   		 // application context.
			   		 listView1.setAdapter(new QuestionAdapter(getApplicationContext(), data));
			   		 listView1.setOnItemClickListener(new ItemClickListener(data));
			   		 listView1.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.GONE);
					}else {
						listView1.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
					}				
				    dialog.stopProgressDialog();	
			     }
			}.execute();
			break;
		
		case R.id.btn2://查询		
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.VISIBLE);
			flagline3.setVisibility(View.INVISIBLE);
			// Only moves the marker and opens the search screen; the list here is not reloaded.
			openActivity(QueryQuestionActivity.class);
			break;	
			
		case R.id.btn3://日期排序
			flagline1.setVisibility(View.INVISIBLE);
			flagline2.setVisibility(View.INVISIBLE);
			flagline3.setVisibility(View.VISIBLE);
			// Toggles independently of sortTitle, so after a title sort the first date tap starts
			// from whichever date order was used last.
			if (sortDate.equals("0")) {
				sortDate = "1";//升序
			}else {
				sortDate = "0";//降序
			}
			Map<String, Object> paramMap1 = new HashMap<String, Object>();
			if (getIntent().getStringExtra("theme")!=null&&!"".equals(getIntent().getStringExtra("theme"))) {
				paramMap1.put("theme", getIntent().getStringExtra("theme").toString());		
			}			
			paramMap1.put("isSearchAll", "N");//判断是否查所有(y/n)
			paramMap1.put("sortName", "1");//排序字段 0标题 1问题日期
			paramMap1.put("sortOrder", sortDate);//排序字段 1升序 0降序
			new XHttp("https://www.questions.example/com/yxd/pris/openapi/queryTQuestion.action", this, getApplication(), paramMap1) {
				
				protected CustomerProgressDialog dialog;
				String resultListJson;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = CustomerProgressDialog.createDialog(context);
					dialog.startProgressDialog();
				}
			
				@Override
				public void onResult(String result) {
					try {
						JSONObject jsStr = new JSONObject(result);
						JSONObject data = (JSONObject) jsStr.get("values");
						resultListJson = data.get("resultList").toString();//resultList
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			    @Override
			    protected void onPostExecute(String result) {		    	
			   	 Gson gson = new Gson();
				 List<QuestionModel> data = gson.fromJson(resultListJson, new TypeToken<List<QuestionModel>>() {}.getType());		   	 
			   	 
			   	 if (data!=null&&data.size()>0) {
			   		 listView1.setAdapter(new QuestionAdapter(getApplicationContext(), data));
			   		 listView1.setOnItemClickListener(new ItemClickListener(data));
			   		 listView1.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.GONE);
					}else {
						listView1.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
					}				
				    dialog.stopProgressDialog();	
		         }
			}.execute();
			break;
			
		case R.id.etHome://主页页面
			openActivity(MainActivity.class);
			break;
		case R.id.etCpyd://出票预订
			openActivity(TicketReservationActivity.class);
			break;
		case R.id.etMyOrder://我的订单
			// Sends an empty parameter map and hands the raw response string to MyOrderActivity
			// under "result"; no dialog is shown and the response isn't parsed here.
			new XHttp("https://www.questions.example/com/yxd/pris/openapi/orderquery.action",context,getApplication(),new HashMap<String,Object>()) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				public void onResult(String result) {
					Bundle b=new Bundle();
					b.putString("result", result);
					openActivity(MyOrderActivity.class,b);
				}
			}.execute();
			break;
		case R.id.etCenter://个人中心			
			openActivity(PersonalCenterActivity.class);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets a canceled result and finishes, and the event then still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickReturn();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onClickReturn(){
		Intent mIntent = new Intent();
		// The "origin" extra goes back to the caller together with RESULT_CANCELED.
		mIntent.putExtra("origin", "请选择");
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
	
	/**
	 * Each load creates its own listener bound to that load's list, so a click looks up the item
	 * in the list currently shown.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private List<QuestionModel> data;
		public ItemClickListener(List<QuestionModel> data) {
			this.data=data;
		}		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {	
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The question's ID is sent as businessId to fetch its full record.
			paramMap.put("businessId", data.get(position).getID());
			new XHttp("https://www.questions.example/com/yxd/pris/openapi/detailTQuestion.action",context, getApplication(), paramMap) {
				
				// Set from values.tQuestion; it stays null on a parse error, and onPostExecute
				// then returns without opening anything.
				JSONObject resultDetailJson;
				
				@Override
				public void onResult(String result) {
					try {
						JSONObject jsStr = new JSONObject(result);
						JSONObject jsStrNext = (JSONObject) jsStr.get("values");
						resultDetailJson = (JSONObject) jsStrNext.get("tQuestion");
						
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onPostExecute(String result) {
					if (resultDetailJson == null) {
						return;
					}
					try {
					Bundle b = new Bundle();
					b.putString("title", resultDetailJson.get("theme").toString());
					b.putString("info", resultDetailJson.get("questionContent").toString());
					// Keeps only the first 11 characters of the question time string.
					b.putString("quetionTime", resultDetailJson.get("quetionTime").toString().substring(0, 11));
					// Maps the type code to a display label; any code other than the two checked
					// gets the last label.
					if ("018001".equals(resultDetailJson.get("questionType").toString())) {
						b.putString("type", "订单问题");
					}else if ("018002".equals(resultDetailJson.get("questionType").toString())) {
						b.putString("type", "支付问题");
					}else {
						b.putString("type", "投诉建议");
					}					
					b.putString("result", resultDetailJson.get("answerContent").toString());
					// isNull covers a missing key or a JSON null, and the equals check covers an
					// empty string; in those cases resultDate is an empty string instead of a
					// trimmed date.
					if (!resultDetailJson.isNull("answerTime")&&!"".equals(resultDetailJson.get("answerTime"))) {
						b.putString("resultDate", resultDetailJson.get("answerTime").toString().substring(0, 11));
					}else {
						b.putString("resultDate", "");
					}	
					
					// Opened only after every field above was read; a missing key throws
					// JSONException, which is logged, and the detail screen is not opened.
					openActivity(DetailQuestionActivity.class,b);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			    }
			}.execute();					
		}		
	}

}
