/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any reachable registry). A
 * share controller: it holds the content set for each platform (the platform's own *ShareContent,
 * else the common text and image). openShare shows the SDK's platform panel, an AlertDialog listing
 * the platforms whose handlers were added minus those removed from this controller; picking one,
 * or postShare, "posts" that platform's content. Nothing goes anywhere: with no real platform to
 * answer, a post to an added platform always succeeds, so each listener gets onStart() and then,
 * posted to the main thread, onComplete(platform, 200, entity) as the SDK reports a finished share.
 * A platform without a handler answers 40000 (the SDK's error status). lastShared() keeps the last
 * posted content for tests.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final int STATUS_ERROR = 40000;

	private static SocializeEntity sLastShared;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private UMImage image;
	private String text;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	/** The content of the last share that went through, or null. For tests. */
	public static synchronized SocializeEntity lastShared() {
		return sLastShared;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			contents.put(content.getTargetPlatform(), content);
		} else if (media instanceof UMImage) {
			image = (UMImage) media;
		}
	}

	public void setShareContent(String content) {
		text = content;
	}

	public boolean registerListener(SnsPostListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return false;
		}
		return listeners.add(listener);
	}

	public boolean unregisterListener(SnsPostListener listener) {
		return listeners.remove(listener);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		List<String> labels = new ArrayList<String>();
		for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
			if (config.isOnPanel(platform)) {
				platforms.add(platform);
				labels.add(label(platform));
			}
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						post(platforms.get(which), null);
					}
				}).setNegativeButton("取消", null).show();
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		post(platform, listener);
	}

	private void post(final SHARE_MEDIA platform, SnsPostListener extra) {
		final List<SnsPostListener> targets = new ArrayList<SnsPostListener>(listeners);
		if (extra != null && !targets.contains(extra)) {
			targets.add(extra);
		}
		BaseShareContent content = contents.get(platform);
		String shareText = content != null && content.getShareContent() != null ? content.getShareContent() : text;
		UMImage shareImage = content != null && content.getShareImage() != null ? content.getShareImage() : image;
		final SocializeEntity entity = new SocializeEntity(descriptor, platform,
				content == null ? null : content.getTitle(), shareText,
				content == null ? null : content.getTargetUrl(),
				shareImage == null ? null : shareImage.toUrl());
		final boolean ok = SocializeConfig.isAdded(platform);
		if (ok) {
			synchronized (UMSocialService.class) {
				sLastShared = entity;
			}
		}
		for (SnsPostListener listener : targets) {
			listener.onStart();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SnsPostListener listener : targets) {
					listener.onComplete(platform, ok ? STATUS_OK : STATUS_ERROR, entity);
				}
			}
		});
	}

	private static String label(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case QQ:
			return "QQ";
		case QZONE:
			return "QQ空间";
		case SINA:
			return "新浪微博";
		case TENCENT:
			return "腾讯微博";
		default:
			return platform.name();
		}
	}
}
