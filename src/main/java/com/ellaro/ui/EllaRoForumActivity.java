/*
 * Hosts a WebView that shows one web page chosen at launch: either the url of a passed H5Url,
 * titled from its type, or a url fetched from the server for the flag FAVORITE, CUSTOMER_CAR or
 * ADDRESS. The direct path and the fetch callbacks all end in loadUrl, which adds an Authorization
 * header and synced cookies for a logged-in user on app hosts. A wait dialog shown in onCreate is
 * hidden when a page finishes, a fetch fails or the url is empty. MyWebViewClient turns review
 * links into a native GoodsCommentActivity screen whose OK result reloads the page. MyChromeClient
 * and onBackPressed share the full-screen view state held in myView and myCallBack.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.EllaRoUrl;
import com.ellaro.model.H5Result;
import com.ellaro.model.H5Url;
import com.ellaro.model.User;
import com.ellaro.tools.CookiesUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EllaRoForumActivity extends BaseActivity {

	public static final String FAVORITE = "Favorite";
	public static final String CUSTOMER_CAR = "CustomerCar";
	public static final String ORDER = "order";
	public static final String ADDRESS = "address";

	private static final String TAG = EllaRoForumActivity.class
			.getSimpleName();
	private static final String EXTRA_FLAG = "flag";
	private static final String EXTRA_H5URL = "h5Url";
	private static final String EXTRA_TITLE = "title";

	private static final int CODE_REQUEST_FORUM = 1;

	/**
	 * Starts the screen in flag mode; onCreate only sets a title and fetches a page when the flag
	 * is FAVORITE, CUSTOMER_CAR or ADDRESS.
	 */
	public static void actives(Context context, String flag) {
		Intent intent = new Intent(context, EllaRoForumActivity.class);
		intent.putExtra(EXTRA_FLAG, flag);
		context.startActivity(intent);
	}

	private String flag;

	/**
	 * Starts the screen in direct mode: with no flag extra, onCreate reads the url and type from
	 * this H5Url.
	 */
	public static void actives(Context context, H5Url h5Url) {
		Intent intent = new Intent(context, EllaRoForumActivity.class);
		intent.putExtra(EXTRA_H5URL, h5Url);
		context.startActivity(intent);
	}

	private H5Url mH5Url;

	private WebView webView;
	private WebChromeClient chromeClient = null;
	private TextView mRightTextView;

	/**
	 * Full-screen view handed over by the page and its callback; a non-null myView means that view
	 * is on screen, which onBackPressed and onShowCustomView both check.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		flag = getIntent().getStringExtra(EXTRA_FLAG);

		// Each actives method sets only one of the two extras, so either flag is empty or mH5Url
		// is null; the branch at the end of onCreate picks the path from flag alone.
		mH5Url = (H5Url) getIntent().getSerializableExtra(EXTRA_H5URL);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The toolbar back button steps one page back, unlike the system back key, which
				// goes through webviewGoBack.
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					finish();
			}
		});
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webView);

		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new MyWebViewClient());
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);

		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示

		// Appends a marker to the default user agent; it is applied below, after the other
		// settings.
		String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
				+ " Rong/2.0";

		// 不支持放大缩小
		webView.getSettings().setSupportZoom(false);
		// 支持插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);

		// 添加网页可调用的接口 android_activity
		webView.addJavascriptInterface(new Android_Activity(),
				"android_activity");
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Restores the back/forward history saved by onSaveInstanceState; the url chosen below is
		// still loaded afterwards.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		// Shown before any load, so every path that ends without a finished page must call
		// hideWaitDialog itself, as the failure callbacks and loadUrl do.
		showWaitDialog();
		if (TextUtils.isEmpty(flag)) {
			String title = "";
			// Types 0 to 4 pick an order-list title; any other type leaves the title empty but
			// still loads the url.
			if (mH5Url.type == 0) {
				title = "全部订单";
			} else if (mH5Url.type == 1) {
				title = "待付款";
			} else if (mH5Url.type == 2) {
				title = "待收货";
			} else if (mH5Url.type == 3) {
				title = "待评价";
			} else if (mH5Url.type == 4) {
				title = "退货/款";
			}
			setBarTitle(title);
			String url = mH5Url.url;
			loadUrl(url);
		} else {
			if (flag.equals(FAVORITE)) {
				setBarTitle("我的收藏");
				getCustomerCartAndFavorite(2);
			} else if (flag.equals(CUSTOMER_CAR)) {
				setBarTitle("购物车");
				getCustomerCartAndFavorite(1);
			} else if (flag.equals(ADDRESS)) {
				setBarTitle("收货地址");
				getAddress();
			}
		}
	}

	/**
	 * Posts uid and type as JSON; for a user with uid 42 and type 1 the body is
	 * {"userId":"42","type":1}. With no logged-in user the uid is the empty string.
	 */
	private void getCustomerCartAndFavorite(final int type) {
		User loginUser = Controller.getInstance(mContext).getUser();
		String uid = "";
		if (loginUser != null) {
			uid = loginUser.getUid();
		}
		String json = new Gson().toJson(new ParamModel(uid, type));
		mRequest.getCustomerCartAndFavorite(json,
				new ResultCallback<EllaRoUrl>() {

					@Override
					public void onCallback(EllaRoUrl result) {
						if (result.isSuccess()) {
							List<H5Url> urls = result.urls;
							String url = "";
							// The reply's url list is indexed by type: type 1 (cart) loads
							// urls[0], type 2 (favorites) loads urls[1].
							if (type == 1) {
								H5Url h5Url = urls.get(0);
								url = h5Url.url;
							} else if (type == 2) {
								H5Url h5Url = urls.get(1);
								url = h5Url.url;
							}
							loadUrl(url);
						} else {
							ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
							hideWaitDialog();
						}
					}
				});
	}

	/**
	 * Same flow as getCustomerCartAndFavorite, but the body is only {"userId":uid} and the reply
	 * holds a single url.
	 */
	private void getAddress() {
		User loginUser = Controller.getInstance(mContext).getUser();
		String uid = "";
		if (loginUser != null) {
			uid = loginUser.getUid();
		}
		String json = new Gson().toJson(new Bean(uid));
		mRequest.getCustomerAddress(json, new ResultCallback<H5Result>() {

			@Override
			public void onCallback(H5Result result) {
				if (result.isSuccess()) {
					String url = result.url;
					loadUrl(url);
				} else {
					ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
					hideWaitDialog();
				}
			}
		});
	}

	/**
	 * Shared loader for the first page. An empty or null url would never reach onPageFinished, so
	 * the dialog is hidden here instead.
	 */
	private void loadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			hideWaitDialog();
		} else {
			LogUtils.i(TAG, "url = " + url);
			User user = Controller.getInstance(mContext).getUser();
			// For a logged-in user and a url that ForumActivity.isAppHost accepts, the page gets
			// an Authorization header holding Base64, without line breaks, of username&password.
			// Other urls, or no user, load with no extra header.
			if (user != null && ForumActivity.isAppHost(url)) {

				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put(
						"Authorization",
						Base64.encodeToString(
								(user.getUsername() + "&" + user.getUserpwd())
										.getBytes(), Base64.NO_WRAP));

				// Cookies are synced before webView.loadUrl so the first request carries them.
				CookiesUtils.synCookies(this, url);
				webView.loadUrl(url, extraHeaders);
			} else {
				webView.loadUrl(url);
			}
		}

	}

	@Override
	protected void onResume() {
		LogUtils.d(TAG, "onResume");

		// The WebView is resumed and paused together with the activity, so the page is paused
		// while the activity is not in front.
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtils.d(TAG, "onPause");
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle that onCreate later hands to restoreState.
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {

		// A shown full-screen view is closed first, and the press ends there.
		if (myView != null) {
			// 隐藏视频播放组件
			chromeClient.onHideCustomView();
			return;
		}
		if (webView != null && webView.canGoBack()) {
			webviewGoBack();
		} else {
			finish();
		}
	}

	/**
	 * Jumps back in large steps when deep in history: for a current index greater than 2 it moves
	 * back current - 1 entries, landing on index 1; e.g. current 5 gives goBackOrForward(-4). For
	 * index 1 or 2 it goes back one entry.
	 */
	private void webviewGoBack() {
		WebBackForwardList webBackForwardList = webView.copyBackForwardList();
		int current = webBackForwardList.getCurrentIndex();
		LogUtils.d(TAG, " webviewGoBack current = " + current);

		if (current > 2) {
			webView.goBackOrForward(-(current - 1));
		} else {
			webView.goBack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The request code used when MyWebViewClient opens GoodsCommentActivity; an OK result
		// reloads the current page.
		case CODE_REQUEST_FORUM:
			if (resultCode == RESULT_OK) {
				webView.reload();
			}
			break;
		}
	}

	public class Android_Activity {

		@JavascriptInterface
		public void playVideo(int videoId) {
			LogUtils.d("test", "playVideo videoId = " + videoId);
		}

		@JavascriptInterface
		public void playGame(int type) {
			LogUtils.d("test", "playGame type = " + type);
		}

		@JavascriptInterface
		public void userInfo(int userId) {
			LogUtils.d("test", "userInfo userId = " + userId);
		}

		/**
		 * 查看视频录制列表
		 */
		@JavascriptInterface
		public void videoList() {
			LogUtils.d("test", "videoList");
			Intent intent = new Intent(mContext, RecordVideoListActivity.class);
			startActivity(intent);
		}

	}

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			// Only one custom view at a time: a second request is answered at once with
			// onCustomViewHidden.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The view is laid over the whole window by adding it to the decor view on a black
			// background; it and its callback are kept so onHideCustomView can remove it.
			view.setBackgroundColor(Color.BLACK);
			((ViewGroup) getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			myView = view;
			myCallBack = callback;

		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no view is shown, so a second call has no effect.
			if (myView != null) {
				((ViewGroup) getWindow().getDecorView()).removeView(myView);
				myView = null;
				myCallBack.onCustomViewHidden();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// When the page closes a window by script, the history is rewound by the same rule as
			// the back key.
			webviewGoBack();
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i(TAG, "forword url = " + url);
			// Reads the path segments after the last "reviewproductid": the segment after it is
			// the product id, and the one after "img" is URL-decoded as UTF-8. Example:
			// .../reviewproductid/42/img/a%2Fb.jpg gives id 42 and img a/b.jpg. With no img
			// segment, img stays empty.
			if (url.contains("reviewproductid")) {
				String id = "";
				String img = "";
				String s = url.substring(
						url.lastIndexOf("reviewproductid"), url.length());
				String[] strings = s.split("/");
				for (int i = 0; i < strings.length; i++) {
					String str = strings[i];
					if (str.equals("reviewproductid")) {
						id = strings[i + 1];
					} else if (str.equals("img")) {
						img = strings[i + 1];
						try {
							img = URLDecoder.decode(img, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				// The result comes back to onActivityResult under CODE_REQUEST_FORUM.
				GoodsCommentActivity.actives(EllaRoForumActivity.this, CODE_REQUEST_FORUM, id,
						img);
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the dialog shown in onCreate; this runs for every finished page, including
			// later navigations.
			hideWaitDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * Request body for getCustomerCartAndFavorite; Gson writes its field names as the JSON keys.
	 */
	class ParamModel {
		private String userId;
		private int type;

		public ParamModel(String userId, int type) {
			this.userId = userId;
			this.type = type;
		}

	}

	/**
	 * Request body for getAddress, serialized as {"userId":uid}.
	 */
	class Bean {
		private String userId;

		public Bean(String userId) {
			this.userId = userId;
		}

	}

}
