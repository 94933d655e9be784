/*
 * Menu screen that binds a row of ripple tiles and a top button to one click handler, which either
 * starts another screen or replaces the whole content view with a WebView showing a page from the
 * server. Pages loaded this way get JavaScript and a JsInteration object, through which page
 * script can close this screen and jump to the home, ticket, order or personal-centre screens.
 * Screens that need a signed-in user check MyApplication.user first and otherwise go through
 * LoginActivity, which is given the destination's class name. The back key hands off to
 * FirstPageActivity.
 */
package com.garvemex.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garvemex.app.AppManager;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.widget.RippleLayout;

/**
 * 首页
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds only the most recently created WebView; each tap on a web tile builds a new instance
	 * rather than reusing this one.
	 */
	private WebView myWebView;// 网页加载控件
	private RippleLayout rlTicketReservation, rlSuggestions, rlHelp, rlAboutUs, rlQueryStation, myOrder;// 车票预定，投诉建议，帮助，关于我们，查询车站
	private Button topbar;// 切换到原生态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before setOnListeners, which calls setOnClickListener on the fields filled
		// here; the reverse order would reach null fields.
		findViewByIds();// 初始化
		setOnListeners();// 绑定监听

	}

	/**
	 * 初始化
	 */
	protected void findViewByIds() {

		rlTicketReservation = (RippleLayout) findViewById(R.id.rlTicketReservation);// 车票预定.
		rlSuggestions = (RippleLayout) findViewById(R.id.rlSuggestions);// 投诉建议
		rlHelp = (RippleLayout) findViewById(R.id.rlHelp);// 帮助
		rlAboutUs = (RippleLayout) findViewById(R.id.rlAboutUs);// 关于我们
		rlQueryStation = (RippleLayout) findViewById(R.id.rlQueryStation);// 查询车站
		topbar = (Button) findViewById(R.id.topbar);// 切换到原生态
		myOrder = (RippleLayout) findViewById(R.id.myOrder);// 我的订单
	}

	/**
	 * 绑定监听
	 */
	protected void setOnListeners() {

		topbar.setOnClickListener(this);
		rlTicketReservation.setOnClickListener(this);
		rlSuggestions.setOnClickListener(this);
		rlHelp.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		rlQueryStation.setOnClickListener(this);
		myOrder.setOnClickListener(this);

	}

	/**
	 * Both lint warnings are suppressed because three branches below enable JavaScript and
	 * register a Java object for page script.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onClick(View v) {
		// Tiles either start a screen through openActivity or, for suggestions, station query and
		// help, build a WebView in place; any id not registered in setOnListeners falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.topbar:// 切换到原生态
			openActivity(FirstPageActivity.class);
			break;
		case R.id.rlTicketReservation:// 车票预定
			openActivity(TicketReservationActivity.class);
			break;
		case R.id.rlSuggestions:// 投诉建议
			// The fresh WebView replaces the layout, so the tiles and topbar leave the screen
			// until this activity is recreated; the station query and help branches repeat these
			// steps and differ only in the page path.
			myWebView = new WebView(this);
			// 设置WebSettings
			WebSettings webSettings = myWebView.getSettings();
			// 设置支持Js
			webSettings.setJavaScriptEnabled(true);
			// 为JS提供接口调用（android.java -> html.js）
			myWebView.addJavascriptInterface(new JsInteration(), "myInterfaceName");
			WebChromeClient wvcc = new WebChromeClient() {
			};
			myWebView.setWebChromeClient(wvcc);
			// Setting a WebViewClient makes links on the page load inside this WebView instead of
			// being handed to another app; the override only calls super, so page loading keeps
			// its default behaviour.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			// The address is the server_url string resource followed by a fixed path, so pointing
			// at another server needs only the resource changed.
			myWebView.loadUrl(getString(R.string.server_url) + "/html5/android/tsjy/tsjy.jsp");
			// 将WebView 添加到当前布局中
			setContentView(myWebView);
			break;
		case R.id.rlAboutUs:// 关于我们
			openActivity(AboutUsActivity.class);
			break;
		case R.id.rlQueryStation:// 查询车站
			myWebView = new WebView(this);
			WebSettings webSettings1 = myWebView.getSettings();
			// 设置支持Js
			webSettings1.setJavaScriptEnabled(true);
			// 为JS提供接口调用（android.java -> html.js）
			myWebView.addJavascriptInterface(new JsInteration(), "myInterfaceName");
			WebChromeClient wvcc1 = new WebChromeClient() {
			};
			myWebView.setWebChromeClient(wvcc1);
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

			});
			myWebView.loadUrl(getString(R.string.server_url) + "/html5/android/czcx/czcx.jsp");
			// 将WebView 添加到当前布局中
			setContentView(myWebView);
			break;
		case R.id.myOrder:// 我的订单
			// A null MyApplication.user counts as signed out; the order screen opens directly only
			// when a user is present.
			if (MyApplication.user != null) {
				openActivity(MyOrderActivity.class);
			} else {
				Bundle bundle6 = new Bundle();
				// The goto extra carries the fully qualified class name of the screen to show
				// after login, here the order screen.
				bundle6.putString("goto", "com.garvemex.app.activity.MyOrderActivity");
				openActivity(LoginActivity.class, bundle6);
			}
			break;
		case R.id.rlHelp:// 订票指南
			myWebView = new WebView(this);
			// 设置WebSettings
			WebSettings webSettings2 = myWebView.getSettings();
			// 设置支持Js
			webSettings2.setJavaScriptEnabled(true);
			// 为JS提供接口调用（android.java -> html.js）
			myWebView.addJavascriptInterface(new JsInteration(), "myInterfaceName");
			WebChromeClient wvcc2 = new WebChromeClient() {
			};
			myWebView.setWebChromeClient(wvcc2);
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			myWebView.loadUrl(getString(R.string.server_url) + "/html5/android/zxbz/zxbz.jsp");
			// 将WebView 添加到当前布局中
			setContentView(myWebView);
			break;
		default:
			break;
		}
	}

	/**
	 * 提供android与html5交互类
	 *
	 */
	public class JsInteration {

		// 首页
		@JavascriptInterface
		public void tofirstPage() {
			// Each bridge method finishes this instance, WebView included, before opening its
			// target; here the target is a new MainActivity, which shows the tiles again instead
			// of the web page.
			MainActivity.this.finish();
			openActivity(MainActivity.class);
		}

		// 车票预订
		@JavascriptInterface
		public void toticket() {
			MainActivity.this.finish();
			openActivity(TicketReservationActivity.class);
		}

		// 我的订单
		@JavascriptInterface
		public void toOrder() {
			MainActivity.this.finish();
			Bundle bundle = new Bundle();
			// Same login gate as the order tile: with no user, LoginActivity receives the order
			// screen's class name under goto.
			if(MyApplication.user!=null){
				openActivity(MyOrderActivity.class);
			}else{
				bundle.putString("goto","com.garvemex.app.activity.MyOrderActivity");
				openActivity(LoginActivity.class,bundle);
			}
		}

		// 个人中心
		@JavascriptInterface
		public void toperson() {
			MainActivity.this.finish();
			Bundle bundle = new Bundle();
			// The personal centre uses the same gate, passing its own class name under goto when
			// nobody is signed in.
			if(MyApplication.user!=null){
				openActivity(PersonalCenterActivity.class);
			}else{
				bundle.putString("goto","com.garvemex.app.activity.PersonalCenterActivity");
				openActivity(LoginActivity.class,bundle);
			}
		}
	}

	/**
	 * 点击返回监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first down event is handled; repeats from a held key go to super. Returning
		// true consumes the press, so the default back action of closing this activity does not
		// happen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			openActivity(FirstPageActivity.class);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出系统dialog对话框
	 */
	private void dialog() {
		// Confirmation dialog whose positive button asks AppManager to exit the app; the negative
		// handler is empty, so the dialog's own dismissal is all that happens.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定，退出
				AppManager.getInstance().AppExit(getApplicationContext());
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击取消不做处理，dialog消失
			}
		});
		builder.create().show();
	}
}
