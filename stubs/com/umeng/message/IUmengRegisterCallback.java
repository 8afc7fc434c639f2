/*
 * Stand-in for the Umeng push SDK (not served by any reachable registry; a push service is not
 * rebuilt here). See PushAgent.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String token);
}
