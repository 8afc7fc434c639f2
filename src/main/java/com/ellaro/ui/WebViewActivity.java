package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaro.R;
import com.ellaro.model.GoddessStory;

/**
 * Shows an anchor story's page.
 */
public class WebViewActivity extends BaseActivity {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_STORY = "story";

	private GoddessStory mStory;

	public static void active(Context context, String title, GoddessStory story) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_STORY, story);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mStory = (GoddessStory) getIntent().getSerializableExtra(EXTRA_STORY);
		setBackClick();
		setBarTitle(getIntent().getStringExtra(EXTRA_TITLE));

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(mStory.getUrl());
	}
}
