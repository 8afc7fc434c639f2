package com.ellaro.tools;

import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;

import com.ellaro.DamiTVAPP;
import com.ellaro.model.User;

/**
 * Gives a WebView the stored user's login as cookies for the url, so pages reached from the
 * first one (which alone carries the Authorization header) still know the user: "uid" and
 * "Authorization" (Base64 of username&userpwd, as in the header).
 */
public class CookiesUtils {

	public static void synCookies(Context context, String url) {
		User user = DamiTVAPP.getInstance().getStoredUser();
		String auth = Base64.encodeToString(
				(user.getUsername() + "&" + user.getUserpwd()).getBytes(), Base64.NO_WRAP);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "uid=" + user.getUid());
		cookieManager.setCookie(url, "Authorization=" + auth);
		cookieManager.flush();
	}
}
