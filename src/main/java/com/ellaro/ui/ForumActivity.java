/*
 * Shows server-supplied web pages in a WebView and turns some of their links into native screens.
 * One of three static launchers puts a URL and title, an H5Url, or a flag into the intent.
 * onCreate builds the WebView first; getIntentInfo then picks the page, asking the server for the
 * cart, favorites or address URL when only a flag is given. Every first load goes through loadUrl,
 * which adds a login header and cookies only for the app's own hosts. MyWebViewClient handles each
 * later navigation, and MyChromeClient tracks the full-screen view that the back key dismisses
 * before anything else.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.ellaro.config.Constants;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.EllaRoUrl;
import com.ellaro.model.H5Result;
import com.ellaro.model.H5Url;
import com.ellaro.model.User;
import com.ellaro.tools.CookiesUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pay, mRequest, mContext, setBarTitle and the wait-dialog methods used below are inherited.
 */
public class ForumActivity extends WXPayEntryActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FLAG = "flag";
    private static final String EXTRA_H5URL = "h5Url";
    private static final String TAG = ForumActivity.class.getSimpleName();
    public static final String CUSTOMER_CAR = "CustomerCar";
    public static final String FAVORITE = "Favorite";
    public static final String ORDER = "order";
    public static final String ADDRESS = "address";
    /**
     * Passed as the origin argument when a /vid/ link opens PlayVideoActivity.
     */
    public static String ORIGIN = "ForumActivity";
    private WebView webView;
    private  String url;
    private TextView mRightTextView;
    private WebChromeClient chromeClient = null;
    /**
     * The full-screen view the page handed over through onShowCustomView, such as a fullscreen
     * video, or null when none is shown; onBackPressed checks it first.
     */
    private View myView = null;
    /**
     * Paired with myView; it must be told once the view is removed, so the page can leave full
     * screen.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;
    private String title;
    private String activityTitle;
    private H5Url mH5Url;
    private String flag;
    private String orderInfo;
    /**
     * Request code for GoodsCommentActivity, matched again in onActivityResult.
     */
    private static final int CODE_REQUEST_FORUM = 11;

    /**
     * Plain mode: the URL is loaded as given, and an empty title shows the default activity title.
     */
    public static void actives(Context context,  String url, String title) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Order-list mode: H5Url.type picks the bar title and H5Url.url is loaded.
     */
    public static void actives(Context context,  H5Url h5Url) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(EXTRA_H5URL, h5Url);
        context.startActivity(intent);
    }

    /**
     * Flag mode: FAVORITE, CUSTOMER_CAR or ADDRESS makes the page URL come from a server request.
     */
    public static void actives(Context context,  String flag) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(EXTRA_FLAG, flag);
        context.startActivity(intent);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        // initView must run first, because getIntentInfo may call loadUrl, which uses webView.
        initView();
        getIntentInfo();
    }

    private void getIntentInfo() {

        // The extras are checked in a fixed order: the H5Url wins over the flag, and the flag wins
        // over the plain url and title extras.
        mH5Url = (H5Url) getIntent().getSerializableExtra(EXTRA_H5URL);
        flag = getIntent().getStringExtra(EXTRA_FLAG);
        if(mH5Url != null){
            // Types 0 to 4 map to all orders, awaiting payment, awaiting delivery, awaiting review
            // and returns/refunds; any other type leaves title unchanged, which is null on a first
            // launch.
            if (mH5Url.type == 0) {
                title = "全部订单";
            }  else if (mH5Url.type == 1) {
                title = "待付款";
            }else if (mH5Url.type == 2) {
                title = "待收货";
            }else if (mH5Url.type == 3) {
                title = "待评价";
            }else if (mH5Url.type == 4) {
                title = "退货/款";
            }
            setBarTitle(title);
            String url = mH5Url.url;

            loadUrl(url);
        } else if(flag != null){
            // These branches load nothing right away; the page appears only when the server
            // replies. Any other flag value sets no title and loads nothing.
            if (flag.equals(FAVORITE)) {
                setBarTitle("我的收藏");
                getCustomerCartAndFavorite(2);
            } else if(flag.equals(CUSTOMER_CAR)){
                setBarTitle("购物车");
                getCustomerCartAndFavorite(1);
            }else if(flag.equals(ADDRESS)){
                setBarTitle("收货地址");
                getAddress();
            }

        }
        else {
            // This also overwrites the url field, which the other two modes leave untouched.
            url = getIntent().getStringExtra(EXTRA_URL);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            setBarTitle(TextUtils.isEmpty(title) ? "活动" : title);
            loadUrl(url);
        }
    }

    /**
     * 获取购物车或收藏
     * @param type 1.购物车  2收藏
     */
    private void getCustomerCartAndFavorite(final int type ) {
        // With no logged-in user, the request still goes out with an empty userId.
        User user = Controller.getInstance(mContext).getUser();
        String userId = "";
        if(user != null){
            userId =  user.getUid();
        }
        // The body is a JSON object with type and userId fields; for a cart request by user 42 it
        // carries type 1 and userId "42".
        String body = new Gson().toJson(new ParamModel(userId,type));
        mRequest.getCustomerCartAndFavorite(body,new ResultCallback<EllaRoUrl >() {
            @Override
            public void onCallback(EllaRoUrl result) {
                // The cart uses the first entry of result.urls and the favorites list uses the
                // second, so this relies on the order of the server's list.
                if(result.isSuccess()){
                    List<H5Url> urls = result.urls;
                    String url = "";
                    if(type == 1){
                       H5Url h5Url =  urls.get(0);
                       url = h5Url.url;

                    }else if( type == 2){
                        H5Url h5Url =  urls.get(1);
                        url = h5Url.url;
                    }
                    loadUrl(url);
                }else {
                    // On failure, the wait dialog is dismissed here, because no page will start or
                    // finish to do it.
                    ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
                    hideWaitDialog();
                }
            }
        });
    }


    /**
     * 获取收货地址
     */
    private void getAddress() {
        User user = Controller.getInstance(mContext).getUser();
        String userId = "";
        if(user != null){
            userId =  user.getUid();
        }
        // The body is a JSON object holding only userId, which is empty when nobody is logged in.
        String body = new Gson().toJson(new Bean(userId));
        mRequest.getCustomerAddress(body,new ResultCallback<H5Result>() {
            @Override
            public void onCallback(H5Result result) {
                if(result.isSuccess()){
                    String url = result.url;
                    loadUrl(url);
                }else {
                    ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * Request body for the address lookup; Gson serializes its single field.
     */
    class Bean{
        private String userId;

        public Bean(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Request body for the cart and favorites lookup; type is 1 for the cart and 2 for favorites.
     */
    class ParamModel{
        private int type;
        private  String userId;

        public ParamModel(String userId, int type) {
            this.userId = userId;
            this.type = type;
        }
    }

    /**
     * Loads a page into webView, adding credentials only when the user is logged in and the host
     * belongs to the app.
     */
    private void loadUrl(String url) {
        // A null or empty URL starts no page, so onPageFinished would never dismiss the wait
        // dialog; it is dismissed here instead.
        if (TextUtils.isEmpty(url)) {
            hideWaitDialog();
            return;
        }

        LogUtils.i(TAG, "url = " + url);
        User user = Controller.getInstance(mContext).getUser();
        // Other hosts, or a session with no user, get a plain load with no extra header and no
        // cookie sync.
        if(user != null && isAppHost(url)) {
            Map<String, String> extraHeaders = new HashMap<>();
            // The header value is Base64 of username, "&", password, using the platform default
            // charset; NO_WRAP keeps out line breaks. For username u1 and password pw this gives
            // "dTEmcHc=".
            String value = user.getUsername() + "&" + user.getUserpwd();
            extraHeaders.put("Authorization", Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
            // Cookies for this URL are synced before the load so that the first request can carry
            // them.
            CookiesUtils.synCookies(this, url);
            webView.loadUrl(url, extraHeaders);
        }else {
            webView.loadUrl(url);
        }
    }

    /** Whether url is on one of the app's own hosts (config/Constants), the only ones the login is sent to. */
    static boolean isAppHost(String url) {
        // Relative or opaque strings such as "about:blank" have no host and are rejected.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Each constant is parsed as a URL and only its host is compared. A constant with no
        // parsable host gives null, and equalsIgnoreCase(null) is false.
        for (String own : new String[]{Constants.API_HOST, Constants.ELLARO_API_HOST, Constants.SHARE_HOST, Constants.WAP_HOST}) {
            if (host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        // With DOMAIN "example.com", both "example.com" and "m.example.com" match, while
        // "badexample.com" does not, because the suffix test includes the leading dot.
        return host.equalsIgnoreCase(Constants.DOMAIN) || host.toLowerCase().endsWith("." + Constants.DOMAIN.toLowerCase());
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow steps back one page. It ignores a shown custom view and
                // the larger jump done by webviewGoBack.
                if(webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webView);
        // Lets page scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MyWebViewClient());
        chromeClient = new MyChromeClient();
        webView.setWebChromeClient(chromeClient);
        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NARROW_COLUMNS.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Every request from this WebView carries the default user agent with " Rong/2.0"
        // appended.
        String USER_AGENT_STRING = webView.getSettings().getUserAgentString() + " Rong/2.0";
        webView.getSettings().setSupportZoom(false);// 是否可以缩放
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts reach Android_Activity as window.android_activity; only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new Android_Activity(), "android_activity");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(USER_AGENT_STRING);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume");
        // Passes the activity's pause and resume on to the WebView, which suspends its own
        // processing while the screen is hidden.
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
        // Writes the WebView's back/forward history into the saved-state bundle.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back closes the full-screen view first, then walks the page history, and finishes the
        // activity only when no history is left.
        if (myView != null) {
            chromeClient.onHideCustomView();
        } else {
            if (webView != null && webView.canGoBack()) {
                webviewGoBack();
            } else {
                finish();
            }
        }
    }
    private void webviewGoBack() {
        // The current index counts from 0 for the first page in the history list.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int current = backForwardList.getCurrentIndex();
        LogUtils.d(TAG, " webviewGoBack current = " + current);
        // With current = 5, it moves -4 to entry 1, the second page ever loaded. With current = 2
        // or less, it steps back a single entry.
        if (current > 2) {
            webView.goBackOrForward(-(current - 1));
        } else {
            webView.goBack();
        }
    }

    /**
     * Routes every navigation: order, review and video links open native flows, and all other
     * links load in place.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i(TAG, "forword url = " + url);
            String orderNo = "";
            int type = 0;
            // Keys and values alternate after the last "=", so "...?p=OrderNo/A1/type/2" splits
            // into OrderNo, A1, type, 2, giving orderNo "A1" and type 2.
            if(url.contains("OrderNo") && url.contains("type")) {
                String[] split = url.substring(url.lastIndexOf("=") + 1, url.length()).split("/");
                for (int i = 0; i < split.length; i++) {
                    String key = split[i];
                    if (key.equals("OrderNo")) {
                        orderNo = split[i + 1];
                    } else if (key.equals("type")) {
                        String value = split[i + 1];
                        type = StringUtils.toInt(value);

                    }
                }
                // A key missing from the URL leaves its default, an empty orderNo or type 0.
                pay( type,orderNo);
            }else if(url.contains("reviewproductid")){

                // The slice starts at the key itself, so ".../reviewproductid/55/img/x%2Fy" gives
                // id "55" and img "x/y". The image URL must arrive percent-encoded, or its own
                // slashes would break the split.
                String[] split = url.substring(url.lastIndexOf("reviewproductid"), url.length()).split("/");
                String id = "";
                String img = "";
                for (int i = 0; i < split.length; i++) {
                    String key = split[i];
                    if (key.equals("reviewproductid")) {
                        id = split[i + 1];
                    } else if (key.equals("img")) {
                        img = split[i + 1];
                        try {
                            img = URLDecoder.decode(img, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                GoodsCommentActivity.actives(ForumActivity.this, CODE_REQUEST_FORUM,id,img);
            }else if(url.contains("/vid/")){

                // The slice starts after the slash, so ".../vid/42" becomes "vid/42" and index 1
                // is "42". The limit -1 keeps a trailing empty part, so ".../vid/" yields "" and
                // nothing starts.
                String id = url.substring(url.lastIndexOf("/vid/") + 1, url.length()).split("/", -1)[1];
                if(!TextUtils.isEmpty(id)){
                    PlayVideoActivity.actives(mContext,id, ORIGIN);
                }
            }
            else {
                // These links go straight to the WebView, not through loadUrl, so they get no
                // Authorization header and no cookie sync.
                view.loadUrl(url);
            }
            return true;
        }

        private void getUrlTitle(String url) {
            String[] split = url.substring(url.lastIndexOf("=") + 1, url.length()).split("/");
            String key;
            String title = "";
            for (int i = 0; i < split.length; i++) {
                key = split[i];
                if (key.equals("t")) {
                    title = split[i + 1];
                    try {
                        title = URLDecoder.decode(title, "utf-8");
                        activityTitle = title;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            if (!TextUtils.isEmpty(title))
                setBarTitle(title);
            else
                setBarTitle(activityTitle);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView web, final String url) {
            super.onPageFinished(web, url);
            // The page's own title replaces the bar title chosen in getIntentInfo once each page
            // finishes.
            String title = web.getTitle();
            setBarTitle(title);
            LogUtils.d(TAG, "onPageFinished title=[" + title + "]," + "url=[" + url + "]");
            hideWaitDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows the wait dialog; onPageFinished, or the early exits in
            // loadUrl and the failure callbacks, dismiss it.
            showWaitDialog();
        }
    }


    /**
     * Keeps the full-screen view in myView and myCallBack, the state that onBackPressed reads.
     */
    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While one view is already shown, a second request is refused by calling its callback
            // at once.
            if (myView != null) {
                callback.onCustomViewHidden();
            } else {
                view.setBackgroundColor(Color.BLACK);
                ((ViewGroup) getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The view was added to the window's decor view at full size on a black
                // background, so it covers the whole screen.
                myView = view;
                myCallBack = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            // The guard turns repeated calls into no-ops, and myView is cleared before the
            // callback runs.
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
            // When a page script closes its window, the activity stays open and steps back through
            // webviewGoBack instead.
            webviewGoBack();
        }

    }

    /**
     * These methods are called from page JavaScript on a WebView thread, not the main thread.
     * playVideo, playGame and userInfo only write a log line.
     */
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

        @JavascriptInterface
        public void videoList() {
            LogUtils.d("test", "videoList");
            // Opens RecordVideoListActivity on top of this screen.
            startActivity(new Intent(mContext, RecordVideoListActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the current page only when the comment screen started with CODE_REQUEST_FORUM
        // returns RESULT_OK.
        if(requestCode == CODE_REQUEST_FORUM && resultCode == RESULT_OK){
            webView.reload();
        }
    }
}
