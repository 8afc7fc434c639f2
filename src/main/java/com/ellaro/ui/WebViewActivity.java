/*
 * Shows a story page and links to its comments. active packs the title and the GoddessStory, a
 * Serializable object since onCreate reads it with getSerializableExtra, into the intent. onCreate
 * unpacks both, loads the story URL into a WebView with JavaScript on, and turns the title bar's
 * right text into the comment link. onClick passes the story's id to GoddessStoryCommentActivity.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.GoddessStory;

/**
 * Shows an anchor story's page. The title bar's "评论" opens the story's comments.
 */
public class WebViewActivity extends BaseActivity {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_STORY = "story";

	/**
	 * Set in onCreate before any click can arrive; onClick needs its id.
	 */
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
		TextView comment = (TextView) findViewById(R.id.tv_right_title);
		comment.setText(R.string.comment);
		// The activity is the listener, so the tap arrives in onClick below.
		comment.setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(mStory.getUrl());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class sees every click, and only the right title opens the comments.
		if (v.getId() == R.id.tv_right_title) {
			GoddessStoryCommentActivity.active(mContext, mStory.getId());
		}
	}
}
