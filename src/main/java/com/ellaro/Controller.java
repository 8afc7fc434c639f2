/*
 * Keeps app-wide session state in one lazily created instance: the current user restored from
 * DamiTVAPP preferences, unread-message and new-focus-user counters, an optional Activity, and
 * version-dialog and upgrade flags. initialize() must run before the video directory getters or
 * addVideoToDb, because it sets the static base folder and package name, creates the per-user
 * video and icon folders, and sets up the shared DbManager. getUserArea maps the user's province
 * and city IDs to a display name from the bundled zone JSON.
 */
package com.ellaro;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ellaro.db.DbManager;
import com.ellaro.model.City;
import com.ellaro.model.Province;
import com.ellaro.model.User;
import com.ellaro.model.Video;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.FileUtil;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.MD5Utils;
import com.ellaro.tools.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Controller {
	/**
	 * Public and mutable: initialize() reads it when it runs, so a new value takes effect only if
	 * assigned before that call.
	 */
	public static String DEFAULT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/damitv/";

	private static final String IS_SHOW_DOWNLOAD_BTN = "isShowDownloadBtn";
	private static String PACKAGE_NAME;
	private static String VIDEOS = "videos";
	private static String VIDEO_ICONS = "icons";
	private static String VIDEO_FOLDER;

	final static String TAG = "Controller";

	private String cid;
	private boolean isShowVersionDialog = true;
	private boolean isUpgrade = false;
	private User mUser;

	private User mTempUser;

	private int mUnReadMsgCount;
	private int mNewFocusUserCount;
	private int anchorId;
	public int getAnchorId() {
		return anchorId;
	}

	public void setActivity(Activity activity){
		mActivity = activity;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCid() {
		return cid;
	}

	public void setShowVersionDialog(boolean isShowVersionDialog) {
		this.isShowVersionDialog = isShowVersionDialog;
	}

	public boolean isShowVersionDialog() {
		return this.isShowVersionDialog;
	}

	public int getUnReadMsgCount(){
		return mUnReadMsgCount;
	}

	public int getNewFocusUserCount() {
		return mNewFocusUserCount;
	}

	public void setNewFocusUserCount(int num) {
		this.mNewFocusUserCount = num;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
	 this.mUnReadMsgCount = unReadMsgCount;
	}

	public boolean hasNews() {
		return mUnReadMsgCount > 0 || mNewFocusUserCount > 0;
	}

	final Context mContext;

	private Activity mActivity;

	public Activity getActivity() {
		// mContext holds the application context, so the fallback yields an Activity only if that
		// context is one; otherwise null is returned when no Activity was set.
		return mActivity != null ? mActivity : mContext instanceof Activity ? (Activity)mContext : null;
	}

	private static Controller sInstance;

	/**
	 * Requires the application object to be a DamiTVAPP, since the application context is cast to
	 * it.
	 */
	private Controller(Context _context) {
		mContext = _context.getApplicationContext();
		// getStoredUser always builds a User, with "" for keys never saved, so mUser is set here.
		User user =	((DamiTVAPP)mContext).getStoredUser();
		if (user != null) {
			this.mUser = user;
		}

	}
	public static Controller getInstance(Context _context) {
		// Lazy singleton with no locking: only the first caller's context is used, and later
		// arguments are ignored.
		if (sInstance == null) {
			sInstance = new Controller(_context);
		}
		return sInstance;
	}

	public void test() {
	}

	public boolean isLogin() {
		// A user restored from empty preferences has uid "" and so counts as logged out.
		return mUser != null && !TextUtils.isEmpty(mUser.getUid());
	}

	public boolean isMySelf(String ontherUid) {
		// Calls equals on the stored uid, so mUser and its uid must be non-null; a null argument
		// returns false.
		String loginUid = mUser.getUid();
		return loginUid.equals(ontherUid);
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public void getCallback() {
	}

	public boolean isUpgrade() {
		return isUpgrade;
	}

	public void setUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

	public User getmTempUser() {
		return mTempUser;
	}

	public void setmTempUser(User mTempUser) {
		this.mTempUser = mTempUser;
	}

	public void initialize() {
		PACKAGE_NAME = mContext.getPackageName();
		baseDir = DEFAULT_PATH;
		// Only a leading /sdcard/ is swapped for the external storage root from Environment, as
		// when DEFAULT_PATH was set to such a literal path.
		if (baseDir.startsWith("/sdcard/")) {
			baseDir = baseDir.replaceFirst("/sdcard/", Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator);
			LogUtils.i("change /sdcard/ to real external storage directory. baseDir = "
					+ baseDir);
		}
		VIDEO_FOLDER = baseDir;
		// The per-user folders and dbManager are set up only when FileUtil.createDir reports
		// success for the base directory; addVideoToDb depends on dbManager from this branch.
		if (!FileUtil.createDir(baseDir)) {
			LogUtils.e("The directory[" + baseDir + "] is invalid.");
		} else {
			FileUtil.createDir(getVideoDir());
			FileUtil.createDir(getVideoIconDir());
			dbManager = DbManager.getInstance();
			dbManager.initVideoDB(mContext, mUser);
		}
	}

	private String baseDir;

	/**
	 * No separators are added. For example, base ".../damitv/", package "com.ellaro" and uid "42"
	 * give ".../damitv/com.ellaro42videos".
	 */
	public String getVideoDir() {
		return VIDEO_FOLDER + PACKAGE_NAME + mUser.getUid() + VIDEOS ;
	}

	public String getVideoIconDir() {
		return VIDEO_FOLDER + PACKAGE_NAME + mUser.getUid() + VIDEO_ICONS ;
	}

	private static DbManager dbManager;

	public void addVideoToDb(File file) {
		LogUtils.d("addVideoToDb");
		Video video = new Video();
		String videoUrl = file.getAbsolutePath();
		String videoId = MD5Utils.getFileMd5(file);
		video.setVideoId(videoId);
		video.setVideoCreateTime(file.lastModified());
		video.setVideoDuration(AndroidUtils
				.getMediaDurationTime(videoUrl));
		video.setVideoIconUrl(AndroidUtils.getVideoThumbnail(
				mContext, videoUrl));
		video.setVideoUrl(videoUrl);
		// The name is cut at the last dot: "clip.final.mp4" gives "clip.final"; a name with no dot
		// makes substring(0, -1) throw.
		video.setVideoName(file.getName().substring(
				0, file.getName().lastIndexOf(".")));
		video.setVideoSize(file.length());
		dbManager.addVideoFormSDCard(video);
	}

	public String getUserArea(User user) {
		String result, provinceName, cityName;
		result = null;

		// The zone JSON is read and parsed again on every call.
		InputStream inputStream = mContext.getResources().openRawResource(
				R.raw.zone);
		String json = StringUtils.getString(inputStream);

		Gson gson = new Gson();

		ArrayList<Province> provinceList = gson.fromJson(json,
				new TypeToken<ArrayList<Province>>() {
				}.getType());

		// 没有省份信息时显示默认地区
		if (StringUtils.toLong(user.getProvince()) <= 0)
		{
			return "火星米友";
		}
		// Stops at the first province whose ID equals the user's; if none matches, result stays
		// null and null is returned.
		for (Province pro : provinceList) {
			if(!TextUtils.isEmpty(user.getProvince()) && user.getProvince().equals(pro.getProvinceID())){
				provinceName = pro.getName();
				result = provinceName;
				// Every matching city in that province is appended, not only the first.
				for (City city : pro.getCity()) {
					if(!TextUtils.isEmpty(user.getCity()) && user.getCity().equals(city.getCityID())){
						cityName = city.getName();
						result = result + cityName;
						try
						{
							// Each split keeps only the text before the first marker, so "AB县C"
							// becomes "AB".
							if (result.contains("县"))
							{
								result=result.split("县")[0];
							}
							if (result.contains("市辖区"))
							{
								result=result.split("市辖区")[0];
							}
						}catch(IndexOutOfBoundsException e){
							// split returns an empty array when the text is only the marker, so
							// [0] throws and control lands here.
							LogUtils.d("error", e.getMessage());
							result = result + cityName;
						}
					}
				}
				break;
			}
		}
		return result;
	}

	private onLoginCallBack mCallback;

	public interface onLoginCallBack {
		public void onLoginSuccess();
	}

	public void setLoginCallBack(onLoginCallBack callBack) {
		mCallback = callBack;
	}

}
