/*
 * Lets the user pick a departure point from three tabs: saved history, a city list and a station
 * list. The city and station lists are fetched from the server the first time their tab is opened,
 * then kept in fields for later clicks. Picking a child row saves the choice to shared preferences
 * under "origin". It then opens ticket reservation with that origin plus the destination extras
 * forwarded from the incoming intent, and closes this screen. The top bar and the Back key instead
 * return a cancelled result. The bottom bar jumps to other screens, sending the user to login
 * first where that is required.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.adapter.HistoricalAdapter;
import com.garvemex.app.adapter.StationAdapter;
import com.garvemex.app.bean.CityQueryAll;
import com.garvemex.app.bean.History;
import com.garvemex.app.bean.TwoLevel;
import com.garvemex.app.network.XHttp;
import com.garvemex.app.utils.SharedPreferencesUtils;
import com.garvemex.app.widget.CustomerProgressDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择出发城市
 */
public class OriginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read later by the child-click listener and both request callbacks, which
     * is why it must be assigned before any listener can fire.
     */
    private Context context;

    /**
     * 标题
     */
    private Button topbar;

    /**
     * Radio组件
     */
    private RadioButton btnHistoricalChoice, btnCity, btnStation;

    /**
     * 历史记录列表
     */
    private ListView lvHistoricalChoice;

    /**
     * 城市和车站的可展开列表
     */
    private ExpandableListView listCity1, listStation1;

    /**
     * 底部导航按钮组件
     */
    private LinearLayout etHome, etCpyd, etMyOrder, etCenter;

    /**
     * 信息提示
     */
    private TextView tvMessage;

    /**
     * 城市列表
     */
    private List<CityQueryAll> cityQueryAlls;

    /**
     * 车站列表
     */
    private List<CityQueryAll> group;

    /**
     * 历史记录列表
     */
    private List<History> historicals;

    /**
     * 是否第一次查询城市
     */
    private String cityFirstSearch = "Yes";

    /**
     * 是否第一次查询车站
     */
    private String stationFirstSearch = "Yes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin);
        context = OriginActivity.this;

        // 控件初始化
        findViewByIds();

        //控件的监听
        setOnListeners();

        // 查询历史记录，并加载到视图
        historicals = SharedPreferencesUtils.getParam(context, "origin");
        // A null history means nothing has been saved under "origin" yet, so the message text is
        // shown instead of the list.
        if (historicals != null) {
            lvHistoricalChoice.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.GONE);
            String reachPlaces = getIntent().getStringExtra("reach_places");
            String arrivalDepotCode = getIntent().getStringExtra("arrivalDepotCode");
            // The destination extras from the launching intent are handed to the adapter so a
            // history row can carry them on, just as the child-click path forwards them.
            lvHistoricalChoice.setAdapter(new HistoricalAdapter(this, historicals, "0", reachPlaces, arrivalDepotCode));
        } else {
            lvHistoricalChoice.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控件的获取
     */
    @Override
    protected void findViewByIds() {

        //Button
        topbar = (Button) findViewById(R.id.topbar);

        //RadioButton
        btnHistoricalChoice = (RadioButton) findViewById(R.id.btnHistoricalChoice);
        btnCity = (RadioButton) findViewById(R.id.btnCity);
        btnStation = (RadioButton) findViewById(R.id.btnStation);

        //ListView
        lvHistoricalChoice = (ListView) findViewById(R.id.lvHistoricalChoice);

        //ExpandableListView
        listCity1 = (ExpandableListView) findViewById(R.id.listCity1);
        listStation1 = (ExpandableListView) findViewById(R.id.listStation1);

        //TextView
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        //LinearLayout
        etHome = (LinearLayout) findViewById(R.id.etHome);
        etCpyd = (LinearLayout) findViewById(R.id.etCpyd);
        etMyOrder = (LinearLayout) findViewById(R.id.etMyOrder);
        etCenter = (LinearLayout) findViewById(R.id.etCenter);
    }

    /**
     * 设置点击监听器
     */
    @Override
    protected void setOnListeners() {
        // 设置回退的点击事件
        topbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击回退
                onClickReturn();
            }
        });
        // RadioButton点击事件
        btnHistoricalChoice.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        btnStation.setOnClickListener(this);

        // 底部TabBar点击
        etHome.setOnClickListener(new CenterOnClickListener());
        etCpyd.setOnClickListener(new CenterOnClickListener());
        etMyOrder.setOnClickListener(new CenterOnClickListener());
        etCenter.setOnClickListener(new CenterOnClickListener());

        // 展开的二级列表点击事件
        listCity1.setOnChildClickListener(childClickListener);
        // Both expandable lists share one listener, so city and station children are handled
        // identically and must be built the same way by StationAdapter.
        listStation1.setOnChildClickListener(childClickListener);
    }

    /**
     * 展开的二级城市列表的点击事件
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        // The casts below require each child view to be a TextView whose tag is a TwoLevel. Any
        // other child view makes the click throw.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                    long id) {
            // 跳转到预定界面
            Intent intent = new Intent(context, TicketReservationActivity.class);
            Bundle bundle = new Bundle();
            String reachPlaces = getIntent().getStringExtra("reach_places");
            String arrivalDepotCode = getIntent().getStringExtra("arrivalDepotCode");
            // The shown text becomes the origin name and the tag's code the start depot code. The
            // destination values pass through unchanged from the intent that opened this screen.
            History origin = new History(((TextView) v).getText().toString(), ((TwoLevel) v.getTag()).getCode(), reachPlaces, arrivalDepotCode);
            // Saved under the same key onCreate reads the history from, so the choice can appear
            // in the history tab next time.
            SharedPreferencesUtils.setParam(context, "origin", origin);
            bundle.putString("origin", origin.getName());
            bundle.putString("startDepotCode", origin.getStartDepotCode());
            bundle.putString("reach_places", reachPlaces);
            bundle.putString("arrivalDepotCode", arrivalDepotCode);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here keeps this picker off the back stack, so returning from reservation
            // does not land on it again.
            finish();
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // The three tabs and indicator images are looked up on every click. Each case below makes
        // exactly one tab and its image visible and hides the other two.
        LinearLayout tab1 = (LinearLayout) findViewById(R.id.tab1);
        LinearLayout tab2 = (LinearLayout) findViewById(R.id.tab2);
        LinearLayout tab3 = (LinearLayout) findViewById(R.id.tab3);
        ImageView img1 = (ImageView) findViewById(R.id.image1);
        ImageView img2 = (ImageView) findViewById(R.id.image2);
        ImageView img3 = (ImageView) findViewById(R.id.image3);
        switch (v.getId()) {

            //历史记录
            case R.id.btnHistoricalChoice:
                // The message is hidden first and then re-shown only if the data check below finds
                // nothing to display.
                tvMessage.setVisibility(View.GONE);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.GONE);
                tab3.setVisibility(View.GONE);
                // 判断是否有数据
                if (historicals != null) {
                    lvHistoricalChoice.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.GONE);
                } else {
                    lvHistoricalChoice.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                }
                break;

            //城市
            case R.id.btnCity:
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                tab1.setVisibility(View.GONE);
                tab2.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.GONE);
                //判断是否有数据
                if (cityQueryAlls != null) {
                    listCity1.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.GONE);
                } else {
                    // 请求服务器获取数据
                    if ("Yes".equals(cityFirstSearch)) {
                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("isStation", "true");
                        new XHttp("https://api.ticketing.example/com/yxd/pris/openapi/cityQueryAll.action", context, getApplication(), paramMap) {

                            protected CustomerProgressDialog dialog;

                            @Override
                            protected void onPreExecute() {
                                // The dialog is created here and stopped in onPostExecute, so both
                                // callbacks must run for it to close.
                                super.onPreExecute();
                                dialog = CustomerProgressDialog.createDialog(context);
                                dialog.startProgressDialog();
                            }

                            @Override
                            public void onResult(String result) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    // The response is expected to look like
                                    // {"values":{"list":[...]}}. A missing key throws
                                    // JSONException, which is only logged, leaving cityQueryAlls
                                    // null so onPostExecute shows the message.
                                    jsonObject = (JSONObject) jsonObject.get("values");
                                    String resultList = jsonObject.get("list").toString();
                                    // 生成bena对象
                                    Gson gson = new Gson();
                                    // 用于获取一个类型
                                    Type type = new TypeToken<List<CityQueryAll>>() {
                                    }.getType();
                                    cityQueryAlls = gson.fromJson(resultList, type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // The flag is cleared whatever the outcome, so a failed load is
                                // not retried while this activity lives.
                                cityFirstSearch = "no";
                                // 判断是否有数据
                                if (cityQueryAlls != null) {
                                    listCity1.setVisibility(View.VISIBLE);
                                    tvMessage.setVisibility(View.GONE);
                                    // 设置二级菜单的适配器
                                    listCity1.setAdapter(new StationAdapter(OriginActivity.this, cityQueryAlls));
                                } else {
                                    listCity1.setVisibility(View.GONE);
                                    tvMessage.setVisibility(View.VISIBLE);
                                }
                                dialog.stopProgressDialog();
                            }
                        }.execute();
                    } else {
                        // Reached when an earlier request finished without data; the message is
                        // shown rather than asking the server again.
                        listCity1.setVisibility(View.GONE);
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                }
                break;
            //车站
            case R.id.btnStation:
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                tab1.setVisibility(View.GONE);
                tab2.setVisibility(View.GONE);
                tab3.setVisibility(View.VISIBLE);
                //判断是否有数据，避免重复请求
                if (group != null) {
                    listStation1.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.GONE);
                } else {
                    // 判断是否是第一次查询
                    if ("Yes".equals(stationFirstSearch)) {
                        // 请求数据
                        new XHttp("https://api.ticketing.example/com/yxd/pris/openapi/queryStartStation.action", OriginActivity.this, getApplication(),
                                new HashMap<String, Object>()) {

                            protected CustomerProgressDialog dialog;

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
                                    jsonObject = (JSONObject) jsonObject.get("values");
                                    String resultList = jsonObject.get("list").toString();
                                    // 生成bena对象
                                    Gson gson = new Gson();
                                    // 用于获取一个类型
                                    Type type = new TypeToken<List<CityQueryAll>>() {
                                    }.getType();
                                    // Same response shape as the city request. A parse failure
                                    // leaves group null, which makes onPostExecute show the
                                    // message.
                                    group = gson.fromJson(resultList, type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected void onPostExecute(String result) {

                                // Cleared before the data check, so even an empty or failed
                                // response stops any further station request.
                                stationFirstSearch = "no";
                                // 判断是否有数据
                                if (group != null) {
                                    // 设置二级菜单的适配器
                                    listStation1.setAdapter(new StationAdapter(OriginActivity.this
                                            , group));
                                    listStation1.setVisibility(View.VISIBLE);
                                    tvMessage.setVisibility(View.GONE);
                                } else {
                                    listStation1.setVisibility(View.GONE);
                                    tvMessage.setVisibility(View.VISIBLE);
                                }
                                dialog.stopProgressDialog();
                            }
                        }.execute();
                    } else {
                        // A previous station request returned nothing, so only the message is
                        // shown.
                        listStation1.setVisibility(View.GONE);
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 中心点击按钮
    private class CenterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Home and ticket booking open directly. Orders and the personal center check the
            // logged-in user first.
            switch (v.getId()) {
                case R.id.etHome:
                    openActivity(MainActivity.class);
                    break;

                case R.id.etCpyd:
                    openActivity(TicketReservationActivity.class);
                    break;

                case R.id.etMyOrder:
                    // 判断是否登录，未登录跳转到登陆界面
                    if (MyApplication.user == null) {
                        // 跳转到登录界面,同时将要跳转的页面传给登录界面
                        Bundle bundle = new Bundle();
                        bundle.putString("goto", "com.garvemex.app.activity.MyOrderActivity");
                        openActivity(LoginActivity.class, bundle);
                    } else {
                        openActivity(MyOrderActivity.class);
                    }
                    break;

                case R.id.etCenter:
                    // 判断是否登录
                    if (MyApplication.user == null) {
                        // 跳转到登录界面,同时将要跳转的页面传给登录界面
                        Bundle bundle = new Bundle();
                        bundle.putString("goto", "com.garvemex.app.activity.PersonalCenterActivity");
                        openActivity(LoginActivity.class, bundle);
                    } else {
                        openActivity(PersonalCenterActivity.class);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key reaches this method, not only Back, but only Back cancels the choice and
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickReturn();
        }
        // The key is still passed to the base class after onClickReturn, so its default handling
        // also runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回事件
     */
    private void onClickReturn() {
        Intent data = new Intent();
        // A cancelled result carrying the fixed prompt text under "origin" instead of a chosen
        // place, then the screen closes.
        data.putExtra("origin", "请选择");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
