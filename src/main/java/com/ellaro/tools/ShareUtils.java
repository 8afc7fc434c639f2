/*
 * Fills the Umeng share controller with per-platform content for QQ, Qzone, WeChat, WeChat Circle
 * and Sina, then either opens the platform picker or posts straight to one platform. Most public
 * entry points work out a title, a text, an image and a separate Sina/Circle text, then hand them
 * to createShareController. Each builder first removes Tencent from the picker and registers the
 * QQ, Qzone and WeChat handlers with the app credentials, then attaches one content object per
 * platform with setShareMedia.
 */
package com.ellaro.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.ellaro.R;
import com.ellaro.config.Constants;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils {

	private static final String TAG = ShareUtils.class.getSimpleName();

	/**
	 * Credentials passed to every WeChat and QQ/Qzone handler created below.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_SECRET = "YOUR_WX_SECRET";
	public static final String QQ_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_KEY = "YOUR_QQ_APP_KEY";

	private static void addWXAndCircle(Activity context) {
		// Both handlers use the same credentials; setToCircle(true) on the second makes it the
		// WeChat Circle target instead of a chat.
		UMWXHandler WxHandler = new UMWXHandler(context, WX_APP_ID, WX_SECRET);
		WxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(context, WX_APP_ID,
				WX_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private static void addQQAndQzone(Activity context) {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, QQ_ID, QQ_KEY);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, QQ_ID,
				QQ_KEY);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * The picture is always the bundled ic_ellaro drawable. Its target is imageUrl, while every
	 * text entry links to url. weixinOrSina, or shareStr when it is empty, becomes the Circle
	 * title and the Sina text.
	 */
	public static void shareNormalContent(Activity activity, String imageUrl,
			String url, String shareStr, String title, String weixinOrSina) {

		// The descriptor here is "com.umeng.shareInvite"; the other builders ask for
		// "com.umeng.shareVideo".
		final UMSocialService controller = UMServiceFactory
				.getUMSocialService("com.umeng.shareInvite", RequestType.SOCIAL);

		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		// 添加QQ、QZone平台
		addQQAndQzone(activity);
		// 添加微信、朋友圈平台
		addWXAndCircle(activity);

		UMImage umImage = new UMImage(activity, R.drawable.ic_ellaro);
		umImage.setTargetUrl(imageUrl);
		controller.setShareMedia(umImage);

		controller.setShareContent(shareStr);

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(shareStr);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setShareImage(umImage);
		controller.setShareMedia(qqShareContent);

		// 设置QQ空间分享内容
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setTitle(title);
		qZoneShareContent.setShareContent(shareStr);
		qZoneShareContent.setTargetUrl(url);
		qZoneShareContent.setShareImage(umImage);
		controller.setShareMedia(qZoneShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(shareStr);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(umImage);
		controller.setShareMedia(weixinContent);

		if (TextUtils.isEmpty(weixinOrSina)) {
			weixinOrSina = shareStr;
		}
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareStr);
		circleMedia.setTargetUrl(url);
		circleMedia.setTitle(weixinOrSina);
		circleMedia.setShareImage(umImage);
		controller.setShareMedia(circleMedia);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(weixinOrSina);
		sinaShareContent.setTargetUrl(url);
		sinaShareContent.setShareImage(umImage);
		controller.setShareMedia(sinaShareContent);

		controller.openShare(activity, false);
	}
	
	public static void openToShareInfo(Activity context, String title,
			String content, String nickName, String picPath, String url, boolean isMine, boolean isLive, String catName, String roomTitle) {
		UMSocialService controller = createShareInfoController(context, title, content, nickName, picPath, url, isMine, isLive, catName, roomTitle);
		controller.openShare(context, false);
	}
	
	/**
	 * Unlike createShareController, this sets no Sina entry and has no bundled fallback picture.
	 */
	private static UMSocialService createShareInfoController(Activity context, String title,
			String content, String nickName, String picPath, String url, boolean isMine, boolean isLive, String catName, String roomTitle) {

		UMSocialService controller = UMServiceFactory.getUMSocialService(
				"com.umeng.shareVideo", RequestType.SOCIAL);

		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		// 添加QQ、QZone平台
		addQQAndQzone(context);
		// 添加微信、朋友圈平台
		addWXAndCircle(context);

		UMImage image = null;
		// A picPath that is empty or the text "null" leaves image null, so every entry is built
		// without a picture.
		if (!TextUtils.isEmpty(picPath) && !"null".equals(picPath)) {
			image = new UMImage(context, picPath);
			image.setTargetUrl(url);
		}

		String shareContent = content;
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(image);
		controller.setShareMedia(qqShareContent);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTitle(title);
		qzone.setTargetUrl(url);
		qzone.setShareImage(image);
		controller.setShareMedia(qzone);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(url);
		weixinContent.setTitle(title);
		weixinContent.setShareImage(image);
		controller.setShareMedia(weixinContent);

		// Circle gets the text with the link added after a space, as both its text and its title:
		// content "Live" and url "u" give "Live u". QQ, Qzone and WeChat above have already taken
		// the unchanged content.
		shareContent += " ";
		shareContent += url;
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareContent);
		circleMedia.setTargetUrl(url);
		circleMedia.setShareImage(image);
		controller.setShareMedia(circleMedia);

		return controller;
	}

	/**
	 * Shared builder for shareLive, shareVideo, shareActivity, inviteFriend and
	 * shareUploadedVideo. title and shareContent go to QQ, Qzone and WeChat, and shareSinaStr goes
	 * to Circle (as text and title) and to Sina.
	 */
	private static UMSocialService createShareController(Activity context,
			String title, String shareContent, String imageUrl,
			int localDefaultImage, String url, String shareSinaStr) {

		// An empty Sina text falls back to the general text; shareLive depends on this when its
		// URL is empty.
		if (TextUtils.isEmpty(shareSinaStr)) {
			shareSinaStr = shareContent;
		}

		// The picture is imageUrl unless that is empty or the text "null"; otherwise it is the
		// drawable localDefaultImage when that is above 0; otherwise there is no picture.
		UMImage image = null;
		if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl)) {
			image = new UMImage(context, imageUrl);
			image.setTargetUrl(url);
		} else if (localDefaultImage > 0) {
			image = new UMImage(context, localDefaultImage);
			image.setTargetUrl(url);
		}
		
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				"com.umeng.shareVideo", RequestType.SOCIAL);

		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		// 添加QQ、QZone平台
		addQQAndQzone(context);
		// 添加微信、朋友圈平台
		addWXAndCircle(context);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(image);
		controller.setShareMedia(qqShareContent);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTitle(title);
		qzone.setTargetUrl(url);
		qzone.setShareImage(image);
		controller.setShareMedia(qzone);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(url);
		weixinContent.setTitle(title);
		weixinContent.setShareImage(image);
		controller.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareSinaStr);
		circleMedia.setTitle(shareSinaStr);
		circleMedia.setTargetUrl(url);
		circleMedia.setShareImage(image);
		controller.setShareMedia(circleMedia);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareContent(shareSinaStr);
		sinaShareContent.setTargetUrl(url);
		// Sina gets the chosen image only when imageUrl is empty or does not start with "http".
		// For an http URL it gets a local resource instead: localDefaultImage if above 0, else
		// ic_ellaro. So with a remote imageUrl the other entries show that picture while Sina
		// shows the bundled one.
		if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
			sinaShareContent.setShareImage(image);
		} else {
			int defaultResId = localDefaultImage > 0 ? localDefaultImage
					: R.drawable.ic_ellaro;
			UMImage defSinaImage = new UMImage(context, defaultResId);
			defSinaImage.setTargetUrl(url);
			sinaShareContent.setShareImage(defSinaImage);
		}
		controller.setShareMedia(sinaShareContent);
		return controller;
	}

	/**
	 * With an empty shareUrl, shareSinaStr stays "" and createShareController swaps in
	 * shareContent. Otherwise the URL is appended with no separator, so "Live" and "u" give
	 * "Liveu".
	 */
	public static void shareLive(Activity context, String title,
			String shareContent, String imageUrl, String shareUrl) {

		String shareSinaStr = "";
		if (!TextUtils.isEmpty(shareUrl)) {
			shareSinaStr = shareContent + shareUrl;
		}

		int localDefaultImage = R.drawable.ic_ellaro;
		UMSocialService controller = createShareController(context, title,
				shareContent, imageUrl, localDefaultImage, shareUrl,
				shareSinaStr);
		controller.openShare(context, false);
	}

	public static void shareVideo(Activity context, String title,
			String shareContent, String imageUrl, String shareUrl,
			SocializeListeners.SnsPostListener listener) {
		// Starts from shareContent, so an empty shareUrl gives the same Sina text as shareLive
		// does.
		String shareSinaStr = shareContent;
		if (!TextUtils.isEmpty(shareUrl)) {
			shareSinaStr = shareContent + shareUrl;
		}
		int localDefaultImage = R.drawable.ic_ellaro;
		UMSocialService controller = createShareController(context, title,
				shareContent, imageUrl, localDefaultImage, shareUrl,
				shareSinaStr);
		// Removing the listener before adding it keeps a single registration even if the
		// controller already holds this listener from an earlier call.
		controller.unregisterListener(listener);
		controller.registerListener(listener);
		controller.openShare(context, false);
	}

	/**
	 * Uses the same text and picture rules as shareVideo, without a listener.
	 */
	public static void shareActivity(Activity context, String title,
			String shareContent, String imageUrl, String shareUrl) {
		String shareSinaStr = shareContent;
		if (!TextUtils.isEmpty(shareUrl)) {
			shareSinaStr = shareContent + shareUrl;
		}
		int localDefaultImage = R.drawable.ic_ellaro;
		UMSocialService controller = createShareController(context, title,
				shareContent, imageUrl, localDefaultImage, shareUrl,
				shareSinaStr);
		controller.openShare(context, false);
	}

	/**
	 * imageUrl is null, so every entry, Sina included, gets the bundled picture. The link is
	 * Constants.WAP_HOST, and the Sina/Circle text is the title, a semicolon, the content and the
	 * link run together.
	 */
	public static void inviteFriend(Activity context, String title,
			String shareContent) {
		String imageUrl = null;
		int localDefaultImage = R.drawable.ic_ellaro;
		String shareUrl = Constants.WAP_HOST;
		String shareSinaStr = title + ";" + shareContent + shareUrl;
		UMSocialService controller = createShareController(context, title,
				shareContent, imageUrl, localDefaultImage, shareUrl,
				shareSinaStr);
		controller.openShare(context, false);
	}

	/**
	 * The title string formatted with nickName becomes the share title. The content string is both
	 * the QQ/Qzone/WeChat text and the Sina/Circle text. postShare sends to the given media
	 * directly instead of opening the picker.
	 */
	public static void shareUploadedVideo(Activity activity, SHARE_MEDIA media, String nickName, String title, String picPath, String videoUrl) {
		String format = activity.getResources().getString(
				R.string.live_room_share_info_title);
		String shareContent = String.format(format, nickName);
		String shareSinaStr = activity.getResources().getString(
				R.string.live_room_share_info_content);
		int localDefaultImage = R.drawable.ic_ellaro;
		UMSocialService controller = createShareController(activity, 
				shareContent, shareSinaStr, picPath, localDefaultImage,
				videoUrl, shareSinaStr);
		controller.postShare(activity, media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity socializeEntity) {
			}
		});
	}
}
